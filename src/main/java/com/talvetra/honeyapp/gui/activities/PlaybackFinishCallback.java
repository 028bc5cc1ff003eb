/*
 * Adapts a VideoControllerActivity$13 owner to MediaProcessor's StopListener. Each onStop call
 * passes that owner to VideoControllerActivity$13.access$6500, with nothing from the stop event
 * itself.
 */
package com.talvetra.honeyapp.gui.activities;

import com.talvetra.moment.pipeline.MediaProcessor;

final class PlaybackFinishCallback implements MediaProcessor.StopListener {
    private final VideoControllerActivity$13 owner;

    private PlaybackFinishCallback(VideoControllerActivity$13 owner) {
        this.owner = owner;
    }

    public static MediaProcessor.StopListener create(VideoControllerActivity$13 owner) {
        return new PlaybackFinishCallback(owner);
    }

    @Override
    public void onStop() {
        VideoControllerActivity$13.access$6500(this.owner);
    }
}
