/*
 * Pairs a VideoControllerActivity with a visibility flag, so that run() passes both to
 * VideoControllerActivity._lambda$setPublishStatusVisible$10.
 */
package com.talvetra.honeyapp.gui.activities;

final class PublishStatusRunnable implements Runnable {
    private final VideoControllerActivity activity;
    /**
     * Fixed at creation; two runnables posted in sequence apply their flags in the order they
     * execute.
     */
    private final boolean visible;

    private PublishStatusRunnable(VideoControllerActivity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    public static Runnable create(VideoControllerActivity activity, boolean visible) {
        return new PublishStatusRunnable(activity, visible);
    }

    @Override
    public void run() {
        VideoControllerActivity._lambda$setPublishStatusVisible$10(this.activity, this.visible);
    }
}
