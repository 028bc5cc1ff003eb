/*
 * Wraps the platform gesture detector so each TouchInput is first handed raw to the listener's
 * dispatchMotion and then fed through normal gesture recognition, with touch handling always
 * reporting the event as consumed.
 */
package com.talvetra.honeyapp.arcore.control;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.talvetra.honeyapp.arcore.detection.TouchInput;

/**
 * Description :手势监听,分发
 */
public class ArGestureDetector extends GestureDetector {
    protected ArSimpleGestureListener listener;

    public ArGestureDetector(Context context, ArSimpleGestureListener listener) {
        super(context, listener);
        this.listener = listener;
    }

    public ArGestureDetector(Context context, ArSimpleGestureListener listener, Handler handler) {
        super(context, listener, handler);
        this.listener = listener;
    }

    /**
     * 手势这里必须返回true
     */
    @Deprecated
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        return true;
    }

    public boolean dispatchTouch(TouchInput ev) {
        // The listener receives the input before recognition runs, so inside gesture callbacks its
        // toTouchEvent can reuse this input's scale and type.
        listener.dispatchMotion(ev);
        return onTouchEvent(ev.getEvent());
    }
}
