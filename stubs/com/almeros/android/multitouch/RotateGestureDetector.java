// Stand-in for the rotate gesture detector of the com.almeros multitouch gesture library (not
// served here): while two fingers are down it reports how many degrees the line between them has
// turned since the last event.
package com.almeros.android.multitouch;

import android.content.Context;
import android.view.MotionEvent;

public class RotateGestureDetector {
    private final SimpleOnRotateGestureListener listener;
    private float lastAngle;
    private boolean rotating;

    public RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() < 2 || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            rotating = false;
            return true;
        }
        float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        if (rotating && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float turn = angle - lastAngle;
            // The shorter way round: a step across the -180/180 seam stays small.
            if (turn > 180) turn -= 360;
            if (turn < -180) turn += 360;
            listener.onRotate(this, turn);
        }
        lastAngle = angle;
        rotating = true;
        return true;
    }

    public static class SimpleOnRotateGestureListener {
        /**
         * Here onRotate gets degrees and returns void; almeros's gets only the detector, returns
         * boolean, and reads the turn via getRotationDegreesDelta().
         */
        public void onRotate(RotateGestureDetector detector, float degrees) {
        }
    }
}
