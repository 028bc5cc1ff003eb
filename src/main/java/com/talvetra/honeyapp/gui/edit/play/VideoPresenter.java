package com.talvetra.honeyapp.gui.edit.play;

import com.talvetra.framework.view.videoviews.VideoPlayer;

/**
 * Drives a VideoPlayView: starts and pauses playback and hears the player's state (it is added to
 * the player as its listener).
 */
public abstract class VideoPresenter implements VideoPlayer.PlayerListener {
    protected VideoPlayView view;
    protected String videoPath;
    protected boolean playing;

    public void attachView(VideoPlayView view) {
        this.view = view;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /** Set by the seek bar: false while the user drags it, true again when released. */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public abstract void start();

    public abstract void pause();

    public abstract void onEnterAnimationEnd();

    public abstract void onEnterAnimationCancel();
}
