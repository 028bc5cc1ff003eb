/*
 * Gesture listener base that keeps the latest TouchInput handed over by the detector, offers a
 * hook for raw events, and builds new TouchInputs that carry that input's scale and type.
 */
package com.talvetra.honeyapp.arcore.control;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.talvetra.honeyapp.arcore.detection.TouchInput;

/**
 * Description :手势监听
 */
public abstract class ArSimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
    private TouchInput currentEvent;

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return super.onSingleTapUp(e);
    }

    public void dispatchMotion(TouchInput currentMotionEvent) {
        this.currentEvent = currentMotionEvent;
        onMotionEvent(currentEvent.getEvent());
    }

    public boolean onMotionEvent(MotionEvent e) {
        return false;
    }

    public TouchInput toTouchEvent(MotionEvent e) {
        // dispatchMotion must have run first; before that currentEvent is null.
        return new TouchInput(e, currentEvent.getScale(), currentEvent.getInputType());
    }
}
