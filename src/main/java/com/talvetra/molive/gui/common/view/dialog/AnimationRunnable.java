/*
 * Wraps one AnimationDrawable in a Runnable so that starting it can be posted or deferred. Running
 * it passes that drawable to the static TipsPopup.startAnimation.
 */
package com.talvetra.molive.gui.common.view.dialog;

import android.graphics.drawable.AnimationDrawable;

final class AnimationRunnable implements Runnable {
    private final AnimationDrawable drawable;

    private AnimationRunnable(AnimationDrawable drawable) {
        this.drawable = drawable;
    }

    public static Runnable create(AnimationDrawable drawable) {
        return new AnimationRunnable(drawable);
    }

    @Override
    public void run() {
        TipsPopup.startAnimation(drawable);
    }
}
