// Stand-in for ExoPlayer r2.4's SimpleExoPlayer (not served at this version): plays the source's windows one after another with the platform MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Plays each collected window in turn with one platform MediaPlayer, opened asynchronously and
 * released before the next; unlike ExoPlayer it never calls onTimelineChanged or onTracksChanged
 * and feeds nothing to the metadata output.
 */
public class SimpleExoPlayer implements ExoPlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_BUFFERING = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_ENDED = 4;
    /** What getDuration gives while the duration is unknown. */
    static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Context context;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private AudioRendererEventListener audioDebugListener;
    private VideoRendererEventListener videoDebugListener;
    private MetadataRenderer.Output metadataOutput;
    private final List<ExtractorMediaSource> windows = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private int windowIndex;
    private long pendingPositionMs;
    private boolean prepared;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void setAudioDebugListener(AudioRendererEventListener listener) {
        audioDebugListener = listener;
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListener = listener;
    }

    public void setMetadataOutput(MetadataRenderer.Output output) {
        metadataOutput = output;
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    /**
     * Plays the source from the start (resetPosition) or from the window and position given to
     * seekTo before.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        // resetState has no effect in this stub; the window list is rebuilt on every call.
        windows.clear();
        collectWindows(mediaSource);
        if (resetPosition) {
            windowIndex = 0;
            pendingPositionMs = 0;
        }
        openWindow();
    }

    /**
     * Only extractor sources, alone or nested in concatenations, become windows; any other source
     * adds none, and openWindow then goes idle.
     */
    private void collectWindows(MediaSource source) {
        if (source instanceof ExtractorMediaSource) {
            windows.add((ExtractorMediaSource) source);
        } else if (source instanceof ConcatenatingMediaSource) {
            for (MediaSource child : ((ConcatenatingMediaSource) source).getMediaSources()) {
                collectWindows(child);
            }
        }
    }

    private void openWindow() {
        releaseMediaPlayer();
        if (windowIndex < 0 || windowIndex >= windows.size()) {
            setState(STATE_IDLE);
            return;
        }
        final ExtractorMediaSource window = windows.get(windowIndex);
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                notifyLoading(false);
                if (audioDebugListener != null) {
                    audioDebugListener.onAudioSessionId(mp.getAudioSessionId());
                }
                if (pendingPositionMs > 0) {
                    mp.seekTo((int) pendingPositionMs);
                }
                if (playWhenReady) {
                    mp.start();
                }
                setState(STATE_READY);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (windowIndex + 1 < windows.size()) {
                    windowIndex++;
                    pendingPositionMs = 0;
                    for (EventListener listener : listeners) {
                        listener.onPositionDiscontinuity();
                    }
                    openWindow();
                } else {
                    setState(STATE_ENDED);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Every platform error gives one ExoPlaybackException holding only the message,
                // with no source, renderer or unexpected type as ExoPlayer's carries.
                fail(window, "media player error " + what + "/" + extra);
                return true;
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (videoDebugListener != null) {
                    // Rotation is always passed as 0 and pixel ratio as 1, whatever the video has.
                    videoDebugListener.onVideoSizeChanged(width, height, 0, 1f);
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && videoDebugListener != null) {
                    videoDebugListener.onRenderedFirstFrame(surface);
                }
                return false;
            }
        });
        try {
            player.setDataSource(context, window.getUri());
            if (surface != null) {
                player.setSurface(surface);
            }
            setState(STATE_BUFFERING);
            notifyLoading(true);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(window, e.getMessage());
        }
    }

    private void fail(ExtractorMediaSource window, String message) {
        window.notifyLoadError(new IOException(message));
        releaseMediaPlayer();
        setState(STATE_IDLE);
        ExoPlaybackException error = new ExoPlaybackException(message);
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    private void notifyLoading(boolean loading) {
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(loading);
        }
    }

    private void setState(int state) {
        playbackState = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (prepared && mediaPlayer != null) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        setState(playbackState);
    }

    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    public void seekTo(int windowIndex, long positionMs) {
        pendingPositionMs = Math.max(0, positionMs);
        if (windowIndex != this.windowIndex) {
            this.windowIndex = windowIndex;
            if (!windows.isEmpty()) {
                openWindow();
            }
        } else if (prepared && mediaPlayer != null) {
            mediaPlayer.seekTo((int) pendingPositionMs);
        }
    }

    public long getCurrentPosition() {
        return prepared && mediaPlayer != null ? mediaPlayer.getCurrentPosition() : pendingPositionMs;
    }

    public long getDuration() {
        return prepared && mediaPlayer != null && mediaPlayer.getDuration() > 0 ? mediaPlayer.getDuration() : TIME_UNSET;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public boolean isCurrentWindowSeekable() {
        return prepared && mediaPlayer != null && mediaPlayer.getDuration() > 0;
    }

    public void stop() {
        releaseMediaPlayer();
        setState(STATE_IDLE);
    }

    public void release() {
        releaseMediaPlayer();
        listeners.clear();
    }

    private void releaseMediaPlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
