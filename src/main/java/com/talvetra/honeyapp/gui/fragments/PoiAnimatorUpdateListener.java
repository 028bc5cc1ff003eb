/*
 * Connects a ValueAnimator to a POIDialogFragment. create captures the fragment and one
 * RelativeLayout.LayoutParams object, and on every animation frame both of them are handed, with
 * the animator, to lambda$showCancelableLoadUI$1.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.animation.ValueAnimator;
import android.widget.RelativeLayout;

final class PoiAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final POIDialogFragment fragment;
    /**
     * Holds a reference to the caller's params object, so every frame works on that same
     * LayoutParams instance.
     */
    private final RelativeLayout.LayoutParams params;

    private PoiAnimatorUpdateListener(POIDialogFragment fragment, RelativeLayout.LayoutParams params) {
        this.fragment = fragment;
        this.params = params;
    }

    public static ValueAnimator.AnimatorUpdateListener create(POIDialogFragment fragment, RelativeLayout.LayoutParams params) {
        return new PoiAnimatorUpdateListener(fragment, params);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        fragment.lambda$showCancelableLoadUI$1(params, animator);
    }
}
