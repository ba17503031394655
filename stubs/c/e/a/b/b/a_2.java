// Stand-in for a photo filter library (not served here): brightness, adds a value to red, green
// and blue.
package c.e.a.b.b;

import android.graphics.Bitmap;

public class a_2 implements c.e.a.b.a_2 {
    private final int brightness;

    public a_2(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public Bitmap a(Bitmap bitmap) {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = i + brightness;
        }
        return e.applyTables(bitmap, table, table, table);
    }
}
