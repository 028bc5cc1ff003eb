package com.talvetra.honeyapp.arcore.control;

import android.view.ScaleGestureDetector;

import com.almeros.android.multitouch.RotateGestureDetector;

/**
 * Taps and moves (as ArSimpleGestureListener), two-finger rotation and pinch scale in one listener.
 * By default a rotate or scale gesture is accepted and its steps are left to the subclass.
 */
public abstract class ArGestureListener extends ArSimpleGestureListener
        implements RotateGestureDetector.OnRotateGestureListener, ScaleGestureDetector.OnScaleGestureListener {

    @Override
    public boolean onRotateBegin(RotateGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onRotate(RotateGestureDetector detector) {
        return false;
    }

    @Override
    public void onRotateEnd(RotateGestureDetector detector) {
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
