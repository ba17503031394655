// Stand-in for a photo filter library (not served here): contrast, stretches each channel away
// from mid grey by the given factor.
package c.e.a.b.b;

import android.graphics.Bitmap;

public class c_2 implements c.e.a.b.a_2 {
    private final float contrast;

    public c_2(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public Bitmap a(Bitmap bitmap) {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = Math.round((i - 128) * contrast + 128);
        }
        return e.applyTables(bitmap, table, table, table);
    }
}
