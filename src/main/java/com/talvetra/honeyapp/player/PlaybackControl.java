/*
 * Contract for objects that can pause playback and later resume it.
 */
package com.talvetra.honeyapp.player;

public interface PlaybackControl {
    void pausePlayback();
    void resumePlayback();
}
