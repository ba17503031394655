// Stand-in for the com.zomato photofilters library (not served here): vignette, darkens each pixel
// by its distance from the centre; alpha (0..255) sets how dark the corners become.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.content.Context;
import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class VignetteSubFilter implements SubFilter {
    private final float strength;

    /**
     * The context is ignored; this stub darkens by distance itself, while the library draws its
     * vignette image over the bitmap at this alpha.
     */
    public VignetteSubFilter(Context context, int alpha) {
        this.strength = alpha / 255f;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        float cx = (width - 1) / 2f, cy = (height - 1) / 2f;
        float corner = cx * cx + cy * cy;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x, p = pixels[i];
                float keep = corner == 0 ? 1 : 1 - strength * ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / corner;
                pixels[i] = (p & 0xff000000)
                        | ToneCurveSubFilter.clamp(Math.round(((p >> 16) & 0xff) * keep)) << 16
                        | ToneCurveSubFilter.clamp(Math.round(((p >> 8) & 0xff) * keep)) << 8
                        | ToneCurveSubFilter.clamp(Math.round((p & 0xff) * keep));
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
