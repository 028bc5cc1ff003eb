/*
 * Binds one VideoControllerActivity to a Runnable, so that run() calls
 * VideoControllerActivity._lambda$initFilterController$6 with it on whichever thread executes the
 * runnable.
 */
package com.talvetra.honeyapp.gui.activities;

final class FilterControllerRunnable implements Runnable {
    private final VideoControllerActivity activity;

    private FilterControllerRunnable(VideoControllerActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(VideoControllerActivity activity) {
        return new FilterControllerRunnable(activity);
    }

    @Override
    public void run() {
        VideoControllerActivity._lambda$initFilterController$6(this.activity);
    }
}
