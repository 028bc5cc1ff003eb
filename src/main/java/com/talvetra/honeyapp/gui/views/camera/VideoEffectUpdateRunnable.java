/*
 * Runnable that calls handleUpdate on the VideoEffectControlView it was created for, so that
 * update can be given to anything that accepts a Runnable.
 */
package com.talvetra.honeyapp.gui.views.camera;

final class VideoEffectUpdateRunnable implements Runnable {

    private final VideoEffectControlView view;

    private VideoEffectUpdateRunnable(VideoEffectControlView view) {
        this.view = view;
    }

    public static Runnable create(VideoEffectControlView videoEffectControlView) {

        return new VideoEffectUpdateRunnable(videoEffectControlView);
    }

    @Override
    public void run() {

        view.handleUpdate();
    }
}
