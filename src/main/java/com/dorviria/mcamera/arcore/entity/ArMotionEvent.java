/*
 * Wraps an Android MotionEvent with a scale factor and a type tag, so that getX and getY return
 * the raw coordinates multiplied by the scale, while the action and the raw event pass through
 * unchanged.
 */
package com.dorviria.mcamera.arcore.entity;

import android.view.MotionEvent;

public class ArMotionEvent {

    private MotionEvent motionEvent;

    private MotionType motionType;

    private float motionScale = 1.0f;

    public enum MotionType {
        TOUCH_AR
    }

    public ArMotionEvent(MotionEvent motionEvent, float motionScale, MotionType motionType) {
        this.motionEvent = motionEvent;
        this.motionScale = motionScale;
        this.motionType = motionType;
    }

    /**
     * For example, a raw x of 540 with a motionScale of 0.5 yields 270. getY applies the same
     * scaling.
     */
    public float getX() {
        return motionEvent.getX() * motionScale;
    }

    public float getMotionScale() {
        return motionScale;
    }

    /**
     * 返回该事件距离于View顶部的y距离。
     */
    public float getY() {
        return motionEvent.getY() * motionScale;
    }

    public int getAction() {
        return motionEvent.getAction();
    }

    public MotionEvent getMotionEvent() {
        return motionEvent;
    }

    public MotionType getMotionType() {
        return motionType;
    }
}
