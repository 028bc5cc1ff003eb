/*
 * Action subtype carrying the lower and upper scale bounds for a pinch gesture; this class stores
 * them without checking their order and without clamping.
 */
package com.talvetra.honeyapp.arcore.model.action;

public class PinchScaleAction extends Action {
    /**
     * Both bounds are 0 until they are set.
     */
    float maximumScale;
    float minimumScale;

    public float getMaximumScale() {
        return maximumScale;
    }

    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }

    public float getMinimumScale() {
        return minimumScale;
    }

    public void setMinimumScale(float minimumScale) {
        this.minimumScale = minimumScale;
    }
}
