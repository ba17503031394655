// Stand-in for the com.zomato photofilters library (not served here): a filter that changes a
// bitmap's pixels and returns the result.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

public interface SubFilter {
    /**
     * The library's SubFilter also declares getTag and setTag; this stub has process only.
     */
    Bitmap process(Bitmap bitmap);
}
