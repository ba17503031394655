// Stand-in for the com.zomato photofilters library (not served here): contrast, stretches each
// channel away from mid grey by the given factor.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubFilter implements SubFilter {
    private final float contrast;

    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = Math.round((i - 128) * contrast + 128);
        }
        return ToneCurveSubFilter.applyTables(bitmap, table, table, table);
    }
}
