/*
 * Gesture listener that remembers the ArMotionEvent being processed, so gesture callbacks can
 * re-wrap their MotionEvents with its scale and type.
 */
package com.dorviria.mcamera.arcore.common;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dorviria.mcamera.arcore.entity.ArMotionEvent;

public abstract class ArFilterSimpleGestureListener extends GestureDetector.SimpleOnGestureListener {

    private ArMotionEvent currentMotionEvent;

    public ArFilterSimpleGestureListener() {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return super.onSingleTapUp(e);
    }

    /**
     * Stores the event and passes its MotionEvent to onTouchEvent.
     */
    public void setCurrentMotionEvent(ArMotionEvent currentMotionEvent) {
        this.currentMotionEvent = currentMotionEvent;
        this.onTouchEvent(currentMotionEvent.getMotionEvent());
    }


    /**
     * Hook run for every event passed to setCurrentMotionEvent; it returns false, and the caller
     * ignores the result.
     */
    public boolean onTouchEvent(MotionEvent e) {
        return false;
    }


    /**
     * Requires setCurrentMotionEvent to have run first; with no stored event this throws
     * NullPointerException.
     */
    public ArMotionEvent getHoneyMotionEvent(MotionEvent e) {
        return new ArMotionEvent(e, this.currentMotionEvent.getMotionScale(), this.currentMotionEvent.getMotionType());
    }

}
