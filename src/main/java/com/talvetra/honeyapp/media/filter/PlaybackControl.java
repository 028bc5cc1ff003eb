/*
 * Reports total duration and current position, and seeks by a progress value.
 */
package com.talvetra.honeyapp.media.filter;

/**
 * Playback control interface
 */
public interface PlaybackControl {

    long getTotalDuration();

    long getCurrentPosition();

    void seekTo(float progress);
}
