/*
 * Binds one VideoControllerActivity to a Runnable, so that run() calls
 * VideoControllerActivity._lambda$hideProcessView$1 with it on whichever thread executes the
 * runnable.
 */
package com.talvetra.honeyapp.gui.activities;

final class HideProcessViewRunnable implements Runnable {
    private final VideoControllerActivity activity;

    private HideProcessViewRunnable(VideoControllerActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(VideoControllerActivity activity) {
        return new HideProcessViewRunnable(activity);
    }

    @Override
    public void run() {
        VideoControllerActivity._lambda$hideProcessView$1(this.activity);
    }
}
