// Stand-in for a photo filter library (not served here): saturation, moves each pixel's colour
// away from (factor > 1) or toward (factor < 1) its own grey.
package c.e.a.b.b;

import android.graphics.Bitmap;

public class d implements c.e.a.b.a_2 {
    private final float saturation;

    public d(float saturation) {
        this.saturation = saturation;
    }

    @Override
    public Bitmap a(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            pixels[i] = (p & 0xff000000)
                    | e.clamp(Math.round(grey + (r - grey) * saturation)) << 16
                    | e.clamp(Math.round(grey + (g - grey) * saturation)) << 8
                    | e.clamp(Math.round(grey + (b - grey) * saturation));
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
