// Stand-in for a photo filter library (not served here): vignette, darkens each pixel by its
// distance from the centre; alpha (0..255) sets how dark the corners become.
package c.e.a.b.b;

import android.content.Context;
import android.graphics.Bitmap;

public class f implements c.e.a.b.a_2 {
    private final float strength;

    public f(Context context, int alpha) {
        this.strength = alpha / 255f;
    }

    @Override
    public Bitmap a(Bitmap bitmap) {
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
                        | e.clamp(Math.round(((p >> 16) & 0xff) * keep)) << 16
                        | e.clamp(Math.round(((p >> 8) & 0xff) * keep)) << 8
                        | e.clamp(Math.round((p & 0xff) * keep));
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
