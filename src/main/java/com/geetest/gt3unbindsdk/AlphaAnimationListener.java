/*
 * Copies each integer frame of a ValueAnimator into the view's alphh field, so the animation
 * drives that field.
 */
package com.geetest.gt3unbindsdk;

import android.animation.ValueAnimator;

class AlphaAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    final GT3GeetestView view;

    AlphaAnimationListener(GT3GeetestView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, as from ValueAnimator.ofInt; any other value
        // type makes this cast throw.
        this.view.alphh = ((Integer) animation.getAnimatedValue()).intValue();
    }
}
