// Stand-in for a photo filter library (not served here): a filter that changes a bitmap's pixels
// and returns the result.
package c.e.a.b;

import android.graphics.Bitmap;

public interface a_2 {
    Bitmap a(Bitmap bitmap);
}
