// Stand-in for the shove gesture detector of the com.almeros multitouch gesture library (not
// served here): while two fingers are down and move up or down together, it reports how far their
// mean height moved.
package com.almeros.android.multitouch;

import android.content.Context;
import android.view.MotionEvent;

public class ShoveGestureDetector {
    private final SimpleOnShoveGestureListener listener;
    private float lastY0, lastY1;
    private boolean shoving;

    public ShoveGestureDetector(Context context, SimpleOnShoveGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() < 2 || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            shoving = false;
            return true;
        }
        float y0 = event.getY(0), y1 = event.getY(1);
        float dy0 = y0 - lastY0, dy1 = y1 - lastY1;
        // A shove moves both fingers the same way; a pinch or a turn moves them apart.
        if (shoving && event.getActionMasked() == MotionEvent.ACTION_MOVE && dy0 * dy1 > 0) {
            listener.onShove(this, (dy0 + dy1) / 2);
        }
        lastY0 = y0;
        lastY1 = y1;
        shoving = true;
        return true;
    }

    public static class SimpleOnShoveGestureListener {
        /**
         * Here onShove gets dy and returns void; almeros's gets only the detector, returns
         * boolean, and reads the step via getShovePixelsDelta().
         */
        public void onShove(ShoveGestureDetector detector, float dy) {
        }
    }
}
