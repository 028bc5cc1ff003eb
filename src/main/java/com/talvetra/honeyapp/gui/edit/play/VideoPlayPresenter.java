/*
 * Holds playback back until the enter animation is over, and runs a progress loop only while
 * playing. attachView starts the animation. Its end sets entered and calls start; its cancel only
 * sets entered, so start must then be called again from outside. start, pause, setPlaying and
 * onError each remove the pending progressTask before they may post it again, so at most one loop
 * runs at a time.
 */
package com.talvetra.honeyapp.gui.edit.play;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.talvetra.framework.view.videoviews.VideoPlayer;

import java.io.File;

/**
 * Plays one local video file in its view: the enter animation runs first, then playback starts;
 * while playing, the progress goes to the view every PROGRESS_INTERVAL_MS.
 */
public class VideoPlayPresenter extends VideoPresenter {
    private static final long PROGRESS_INTERVAL_MS = 100;

    /**
     * The handler is bound to the main looper, so progressTask always touches the view on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean entered;
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The loop stops by itself once playing is false or the view is gone, because it then
            // does not repost.
            if (view != null && playing) {
                view.updateProgress(view.getCurrentPosition(), view.getDuration());
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    @Override
    public void attachView(VideoPlayView view) {
        super.attachView(view);
        view.playEnterAnimation();
    }

    /** Starts playback once the enter animation is over; before that the cover shows. */
    @Override
    public void start() {
        // Returns silently until the view, the path and the end or cancel of the enter animation
        // are all in place.
        if (view == null || videoPath == null || !entered) {
            return;
        }
        view.startPlayback(Uri.fromFile(new File(videoPath)).toString());
        playing = true;
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    @Override
    public void pause() {
        playing = false;
        handler.removeCallbacks(progressTask);
        if (view != null) {
            view.pausePlayer();
        }
    }

    @Override
    public void setPlaying(boolean playing) {
        super.setPlaying(playing);
        // During a seek-bar drag this stops the loop. On release it restarts the loop at once
        // instead of waiting for start.
        handler.removeCallbacks(progressTask);
        if (playing) {
            handler.post(progressTask);
        }
    }

    @Override
    public void onEnterAnimationEnd() {
        entered = true;
        start();
    }

    @Override
    public void onEnterAnimationCancel() {
        entered = true;
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        if (view == null) {
            return;
        }
        if (playbackState == VideoPlayer.STATE_READY) {
            view.hideCover();
            view.onVideoReady();
        } else if (playbackState == VideoPlayer.STATE_ENDED) {
            view.onPlaybackEnd();
        }
        // This runs for every state, READY and ENDED included.
        view.onBufferingChanged(playbackState);
    }

    @Override
    public void onError(Exception e) {
        playing = false;
        handler.removeCallbacks(progressTask);
        if (view != null) {
            view.showCover();
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }
}
