// Stand-in for the com.zomato photofilters library (not served here): tone curves. Each curve is a
// 256-entry table drawn straight between its control points; the rgb curve applies to all three
// channels, then each channel's own curve; a null curve is not used.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class ToneCurveSubFilter implements SubFilter {
    private final Point[] rgb, red, green, blue;

    public ToneCurveSubFilter(Point[] rgb, Point[] red, Point[] green, Point[] blue) {
        this.rgb = rgb;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        int[] all = table(rgb, null);
        return applyTables(bitmap, table(red, all), table(green, all), table(blue, all));
    }

    /** The curve through points applied after first, or first alone when points is null. */
    private static int[] table(Point[] points, int[] first) {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            int in = first == null ? i : first[i];
            table[i] = points == null ? in : Math.round(curve(points, in));
        }
        return table;
    }

    /**
     * Control points are joined by straight lines here, whereas the library fits a smooth spline
     * through them, so the same points give somewhat different tones.
     */
    private static float curve(Point[] points, float v) {
        if (v <= points[0].x) {
            return points[0].y;
        }
        for (int i = 1; i < points.length; i++) {
            if (v <= points[i].x) {
                Point p = points[i - 1], q = points[i];
                return p.y + (q.y - p.y) * (v - p.x) / (q.x - p.x);
            }
        }
        return points[points.length - 1].y;
    }

    static int clamp(int v) {
        return v < 0 ? 0 : Math.min(v, 255);
    }

    /** Maps each pixel's red, green and blue through the tables, clamped to 0..255; alpha stays. */
    static Bitmap applyTables(Bitmap bitmap, int[] red, int[] green, int[] blue) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xff000000)
                    | clamp(red[(p >> 16) & 0xff]) << 16
                    | clamp(green[(p >> 8) & 0xff]) << 8
                    | clamp(blue[p & 0xff]);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
