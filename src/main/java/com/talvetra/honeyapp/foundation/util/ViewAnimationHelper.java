package com.talvetra.honeyapp.foundation.util;

import android.view.animation.Animation;

/**
 * Helpers for view animations.
 */
public class ViewAnimationHelper {

    /** An AnimationListener whose callbacks do nothing; override the ones needed. */
    public static class AnimationListenerAdapter implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
