// Stand-in for a photo filter library (not served here): colour overlay, moves each channel by
// depth times that channel's factor.
package c.e.a.b.b;

import android.graphics.Bitmap;

public class b_2 implements c.e.a.b.a_2 {
    private final int depth;
    private final float red, green, blue;

    public b_2(int depth, float red, float green, float blue) {
        this.depth = depth;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public Bitmap a(Bitmap bitmap) {
        int[][] tables = new int[3][256];
        float[] factors = {red, green, blue};
        for (int c = 0; c < 3; c++) {
            for (int i = 0; i < 256; i++) {
                tables[c][i] = Math.round(i + depth * factors[c]);
            }
        }
        return e.applyTables(bitmap, tables[0], tables[1], tables[2]);
    }
}
