package com.talvetra.honeyapp.gui;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listeners shared by the screens.
 */
public final class AnimationCallbacks {

    private AnimationCallbacks() {
    }

    /**
     * Animator listener with empty callbacks; users override the start and end they need.
     */
    public static class AnimationEndListener extends AnimatorListenerAdapter {
    }
}
