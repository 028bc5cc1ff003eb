/*
 * Raises the accelerate-decelerate curve to the given power; at input 0.5 that curve gives 0.5, so
 * power 2 returns 0.25.
 */
package com.dorviria.surfaceanimation.gui.screen.interpolator;

import android.view.animation.AccelerateDecelerateInterpolator;

public class PowerInterpolator extends AccelerateDecelerateInterpolator {
    private int power;

    public PowerInterpolator(int power) {
        this.power = power;
    }

    @Override
    public float getInterpolation(float input) {
        final float raw = super.getInterpolation(input);
        return (float) Math.pow(raw, power);
    }
}
