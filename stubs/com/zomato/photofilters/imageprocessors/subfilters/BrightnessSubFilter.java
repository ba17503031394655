// Stand-in for the com.zomato photofilters library (not served here): brightness, adds a value to
// red, green and blue.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class BrightnessSubFilter implements SubFilter {
    private final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = i + brightness;
        }
        return ToneCurveSubFilter.applyTables(bitmap, table, table, table);
    }
}
