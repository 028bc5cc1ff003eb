/*
 * Pairs a VideoControllerActivity with a text, so that run() calls
 * VideoControllerActivity._lambda$showProcessView$0 with both on whichever thread executes it.
 */
package com.talvetra.honeyapp.gui.activities;

final class ProcessViewRunnable implements Runnable {
    private final VideoControllerActivity activity;
    /**
     * Fixed per instance, so each posted runnable shows the text it was created with.
     */
    private final String text;

    private ProcessViewRunnable(VideoControllerActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    public static Runnable create(VideoControllerActivity activity, String text) {
        return new ProcessViewRunnable(activity, text);
    }

    @Override
    public void run() {
        VideoControllerActivity._lambda$showProcessView$0(this.activity, this.text);
    }
}
