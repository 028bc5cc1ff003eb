package com.talvetra.moment.render;

import project.android.imageprocessing.filter.FilterGroup;

/**
 * A filter group that follows playback: the player tells it each frame's time, seeks and the end.
 * The group itself does nothing with them; subclasses that animate by time do.
 */
public class PlaybackListener extends FilterGroup {
    public void onPtsUpdated(long pts) {
    }

    public void onSeekProgress(long offset, long playTime) {
    }

    public void onPlayTimeUpdated(long time) {
    }

    public void onPlaybackCompleted() {
    }
}
