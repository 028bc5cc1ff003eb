/*
 * GestureDetector that accepts ArMotionEvent wrappers and hands each one to its listener before
 * normal gesture detection runs.
 */
package com.dorviria.mcamera.arcore.common;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dorviria.mcamera.arcore.entity.ArMotionEvent;

public class ArFilterGestureDetector extends GestureDetector {

    protected ArFilterSimpleGestureListener gestureListener;

    public ArFilterGestureDetector(Context context, ArFilterSimpleGestureListener listener) {
        super(context, listener);
        this.gestureListener = listener;
    }

    public ArFilterGestureDetector(Context context, ArFilterSimpleGestureListener listener, Handler handler) {
        super(context, listener, handler);
        this.gestureListener = listener;
    }


    @Override
    @Deprecated
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }


    /**
     * The listener must get the wrapper first, because callbacks fired from super.onTouchEvent
     * rebuild ArMotionEvents from it through getHoneyMotionEvent. The plain MotionEvent overload
     * skips this step.
     */
    public boolean onTouchEvent(ArMotionEvent ev) {
        gestureListener.setCurrentMotionEvent(ev);
        return super.onTouchEvent(ev.getMotionEvent());
    }

}
