/*
 * Keeps one shared IjkVodMediaPlayer for the whole process, built eagerly when the class loads.
 * play() releases any current player, builds a newly configured one and gives it the url as both
 * player key and data source. bindListeners attaches a HoneyVideoView's callbacks to whichever
 * player is current, so it must run after play() to reach the new instance. releasePlayer and
 * stopPlayback hand the old player to a background thread that stops and releases it, while the
 * field and a small state value change at once on the calling thread.
 */
package com.talvetra.framework.view.videoviews;

import java.io.IOException;

import tv.danmaku.ijk.media.momoplayer.IjkMediaPlayer;
import tv.danmaku.ijk.media.momoplayer.IjkVodMediaPlayer;
import tv.danmaku.ijk.media.momoplayer.option.format.AvFormatOption_HttpDetectRangeSupport;

public class PlayerManager {
    /**
     * Eager singleton: the private constructor below has already built a configured player before
     * getInstance() first returns.
     */
    private static final PlayerManager instance = new PlayerManager();

    private PlayerManager() {

        initPlayer();
    }

    public static PlayerManager getInstance() {
        return instance;
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_STOPPED = 1;
    private static final int STATE_PAUSED = 2;

    IjkVodMediaPlayer player;
    int state = STATE_IDLE;

    public void
    play(final String url) {


        // The previous player is released on a background thread before being replaced, so the
        // field only ever points at the newest instance.
        if (player != null) {
            releasePlayer();
        }

        initPlayer();
        player.setPlayerKey(url);
        // A failing setDataSource is only printed: the new player keeps its key but has no source.
        try {
            player.setDataSource(url);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }


    public void bindListeners(Object view) {
        // Views of any other type are silently ignored, and a later play() builds a new player
        // without these listeners.
        if (view instanceof HoneyVideoView) {
            HoneyVideoView videoView = (HoneyVideoView) view;

            player.setOnErrorListener(videoView);
            player.setOnPreparedListener(videoView);
            player.setOnCompletionListener(videoView);
            player.setOnInfoListener(videoView);
            player.setOnVideoSizeChangedListener(videoView);

        }
    }

    public void initPlayer() {

        // Every call builds a new player and resets state to IDLE without touching the old one, so
        // callers in this class release first.
        player = new IjkVodMediaPlayer();
        state = STATE_IDLE;
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", 842225234L);

        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 0L);
        // Range detection is turned off twice, here as a format option and again below through
        // setAvOption.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0L);

        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "ignore-duration-first-video", 1L);
        player.setMediaCodecEnabled(false);

        player.setAvOption(AvFormatOption_HttpDetectRangeSupport.Disable);
    }


    public IjkVodMediaPlayer getPlayer() {

        // Recreates a player lazily after stopPlayback has cleared the field.
        if (player == null) {
            initPlayer();
        }
        return player;
    }

    public void releasePlayer() {
        if (player != null) {
            // Captured in a final local so the thread releases this exact instance even if the
            // field is replaced right afterwards.
            final IjkVodMediaPlayer tempPlayer = player;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (tempPlayer != null) {
                        tempPlayer.stop();
                        tempPlayer.release();
                    }
                }
            }).start();
            // State becomes IDLE at once, before the background stop and release have finished.
            state = STATE_IDLE;
        }
    }

    /**
     * Only records the paused state; the player itself is not paused here.
     */
    public void markPaused(String url) {
        if (state != STATE_PAUSED) {
            state = STATE_PAUSED;
        }
    }

    public void stopPlayback() {
        // Repeated calls while STOPPED do nothing. The player field is cleared here; play() or
        // getPlayer() creates a fresh one.
        if (state != STATE_STOPPED) {
            final IjkVodMediaPlayer tempPlayer = player;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (tempPlayer != null) {
                        tempPlayer.stop();
                        tempPlayer.release();
                    }
                }
            }).start();
            player = null;
            state = STATE_STOPPED;
        }
    }
}
