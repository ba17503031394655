// Stand-in for the move gesture detector of the com.almeros multitouch gesture library (not
// served here): follows the focus point of the fingers down and reports each step of its movement
// to the listener.
package com.almeros.android.multitouch;

import android.content.Context;
import android.view.MotionEvent;

public class MoveGestureDetector {
    private final SimpleOnMoveGestureListener listener;
    private float focusX, focusY;

    public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Pointer 0 ... n-1 share the focus; the one going up leaves it after this event.
        int count = event.getPointerCount();
        int leaving = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        for (int i = 0; i < count; i++) {
            if (i != leaving) {
                sumX += event.getX(i);
                sumY += event.getY(i);
            }
        }
        int down = leaving < 0 ? count : count - 1;
        float x = sumX / down, y = sumY / down;
        if (action == MotionEvent.ACTION_MOVE) {
            listener.onMove(this, x - focusX, y - focusY);
        }
        focusX = x;
        focusY = y;
        return true;
    }

    public static class SimpleOnMoveGestureListener {
        /**
         * Here onMove gets dx, dy and returns void; almeros's gets only the detector, returns
         * boolean, and reads the step via getFocusDelta().
         */
        public void onMove(MoveGestureDetector detector, float dx, float dy) {
        }
    }
}
