/*
 * Runnable that holds one VideoControllerActivity$13$1 owner. run() hands that owner to
 * VideoControllerActivity$13$1.access$6500 and captures nothing else.
 */
package com.talvetra.honeyapp.gui.activities;

final class PlaybackCompletionRunnable implements Runnable {
    private final VideoControllerActivity$13$1 owner;

    private PlaybackCompletionRunnable(VideoControllerActivity$13$1 owner) {
        this.owner = owner;
    }

    public static Runnable create(VideoControllerActivity$13$1 owner) {
        return new PlaybackCompletionRunnable(owner);
    }

    @Override
    public void run() {
        VideoControllerActivity$13$1.access$6500(this.owner);
    }
}
