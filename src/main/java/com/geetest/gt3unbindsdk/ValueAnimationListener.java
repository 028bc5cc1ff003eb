/*
 * Writes each integer frame of a ValueAnimator into the view's field b.
 */
package com.geetest.gt3unbindsdk;

import android.animation.ValueAnimator;

class ValueAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    final GT3GeetestView view;

    ValueAnimationListener(GT3GeetestView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast requires an Integer-valued animator, such as one from ofInt; other value types
        // throw.
        this.view.b = ((Integer) animation.getAnimatedValue()).intValue();
    }
}
