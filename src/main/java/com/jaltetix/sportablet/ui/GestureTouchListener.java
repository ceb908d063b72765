/*
 * Passes every touch on the flipper to the gesture detector and returns the opposite of its
 * result, so events the detector leaves unhandled count as consumed.
 */
package com.jaltetix.sportablet.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class GestureTouchListener implements View.OnTouchListener {

    final FlingGestureListener owner;
    private final GestureDetector detector;

    GestureTouchListener(FlingGestureListener owner_, GestureDetector detector_) {
        owner = owner_;
        detector = detector_;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        return !detector.onTouchEvent(event);
    }
}
