// Stand-in for the com.zomato photofilters library (not served here): colour overlay, moves each
// channel by depth times that channel's factor.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ColorOverlaySubFilter implements SubFilter {
    private final int depth;
    private final float red, green, blue;

    public ColorOverlaySubFilter(int depth, float red, float green, float blue) {
        this.depth = depth;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        int[][] tables = new int[3][256];
        float[] factors = {red, green, blue};
        for (int c = 0; c < 3; c++) {
            for (int i = 0; i < 256; i++) {
                tables[c][i] = Math.round(i + depth * factors[c]);
            }
        }
        return ToneCurveSubFilter.applyTables(bitmap, tables[0], tables[1], tables[2]);
    }
}
