// Stand-in for the com.zomato photofilters library (not served here): saturation, moves each
// pixel's colour away from (factor > 1) or toward (factor < 1) its own grey.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubFilter implements SubFilter {
    private final float saturation;

    public SaturationSubFilter(float saturation) {
        this.saturation = saturation;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            pixels[i] = (p & 0xff000000)
                    | ToneCurveSubFilter.clamp(Math.round(grey + (r - grey) * saturation)) << 16
                    | ToneCurveSubFilter.clamp(Math.round(grey + (g - grey) * saturation)) << 8
                    | ToneCurveSubFilter.clamp(Math.round(grey + (b - grey) * saturation));
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
