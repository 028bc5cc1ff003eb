/*
 * Wraps an Android MotionEvent together with a scale factor and an input kind. Coordinates are
 * read multiplied by that scale, while the action and the raw event pass through unchanged.
 */
package com.talvetra.honeyapp.arcore.detection;

import android.view.MotionEvent;

public class TouchInput {
    public enum InputType {
        TOUCH_AR;
    }

    private MotionEvent event;
    /**
     * The initializer is always overwritten, because the only constructor assigns scale.
     */
    private float scale = 1f;
    private InputType inputType;

    public TouchInput(MotionEvent event, float scale, InputType inputType) {
        this.event = event;
        this.scale = scale;
        this.inputType = inputType;
    }

    /**
     * Uses MotionEvent.getX(), the first pointer's X; for example getX 200 with scale 0.5 gives
     * 100.
     */
    public float getScaledX() {
        return event.getX() * scale;
    }

    public float getScale() {
        return scale;
    }

    public float getScaledY() {
        return event.getY() * scale;
    }

    public int getAction() {
        return event.getAction();
    }

    public MotionEvent getEvent() {
        return event;
    }

    public InputType getInputType() {
        return inputType;
    }
}
