/*
 * Pairs a VideoControllerActivity with a progress value, so that run() passes both to
 * VideoControllerActivity._lambda$publishUploadProgress$9.
 */
package com.talvetra.honeyapp.gui.activities;

final class PublishProgressRunnable implements Runnable {
    private final VideoControllerActivity activity;
    /**
     * A primitive copied at creation, so each posted runnable delivers the progress current when
     * it was made, even if later values follow.
     */
    private final float progress;

    private PublishProgressRunnable(VideoControllerActivity activity, float progress) {
        this.activity = activity;
        this.progress = progress;
    }

    public static Runnable create(VideoControllerActivity activity, float progress) {
        return new PublishProgressRunnable(activity, progress);
    }

    @Override
    public void run() {
        VideoControllerActivity._lambda$publishUploadProgress$9(this.activity, this.progress);
    }
}
