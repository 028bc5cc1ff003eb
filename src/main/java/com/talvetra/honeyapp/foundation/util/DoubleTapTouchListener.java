/*
 * Turns raw touch events into single-tap and double-tap callbacks for subclasses by feeding every
 * event to a GestureDetector. The single-tap callback fires only after the detector has confirmed
 * that no second tap followed.
 */
package com.talvetra.honeyapp.foundation.util;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class DoubleTapTouchListener implements View.OnTouchListener {

    GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            DoubleTapTouchListener.this.onDoubleTap();
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            onSingleTap();
            return super.onSingleTapUp(e);
        }
    };

    GestureDetector detector = new GestureDetector(gestureListener);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        // Returning true consumes every event, so the view's own touch handling, such as click
        // listeners, does not run.
        return true;
    }

    public abstract void onSingleTap();

    public abstract void onDoubleTap();

}
