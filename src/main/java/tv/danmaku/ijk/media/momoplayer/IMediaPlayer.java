package tv.danmaku.ijk.media.momoplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Shared player contract. The MEDIA_ERROR_* values reach OnErrorListener and the MEDIA_INFO_*
 * values reach OnInfoListener, both as the "what" argument.
 */
public interface IMediaPlayer {

    /**
     * Unspecified media player error.
     * @see tv.danmaku.ijk.media.momoplayer.IMediaPlayer.OnErrorListener
     */
    public static final int MEDIA_ERROR_UNKNOWN = 1;

    /**
     * Media server died.
     * @see tv.danmaku.ijk.media.momoplayer.IMediaPlayer.OnErrorListener
     */
    public static final int MEDIA_ERROR_SERVER_DIED = 100;

    /**
     * The video is streamed and its container is not valid for progressive
     * playback.
     * @see tv.danmaku.ijk.media.momoplayer.IMediaPlayer.OnErrorListener
     */
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;

    /** File or network related operation errors. */
    public static final int MEDIA_ERROR_IO = -1004;
    /** Bitstream is not conforming to the related coding standard or file spec. */
    public static final int MEDIA_ERROR_MALFORMED = -1007;
    /**
     * Bitstream is conforming to the related coding standard or file spec, but
     * the media framework does not support the feature.
     */
    public static final int MEDIA_ERROR_UNSUPPORTED = -1010;
    /** Some operation takes too long to complete. */
    public static final int MEDIA_ERROR_TIMED_OUT = -110;


    /**
     * This has the same value as MEDIA_ERROR_UNKNOWN. The listener that receives a code is the
     * only way to tell the two sets apart, so never compare a bare int across them.
     */
    public static final int MEDIA_INFO_UNKNOWN = 1;
    /**
     * Buffering has started; playback waits until more data is delivered.
     */
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    /**
     * This is sent after the MEDIA_INFO_BUFFERING_START. The playback will
     * start now.
     */
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_VIDEO_NEED_RESEEK = 4;
    public static final int MEDIA_INFO_STARTED_AS_NEXT = 2;
    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    /**
     * Bad interleaving means that a media has been improperly interleaved or
     * not interleaved at all.
     */
    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
    /**
     * The media is not seekable (e.g live stream).
     */
    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;
    /**
     * New media metadata is available.
     */
    public static final int MEDIA_INFO_METADATA_UPDATE = 802;
    public static final int MEDIA_INFO_TIMED_TEXT_ERROR = 900;
    /**
     * These two sit far above the other info codes, so a switch over "what" values must list them
     * explicitly to handle them.
     */
    public static final int MEDIA_DURATION_TIME_UPDATE = 3300;
    public static final int MEDIA_PLAY_TIME_UPDATE = 3301;

    public interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    /**
     * Interface definition of a callback to be invoked when the buffering state of the media source has changed.
     */
    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        /**
         * sarNum/sarDen is the sample aspect ratio of the frame. Display width is width * sarNum /
         * sarDen: for example, 720 with 4/3 gives 960. Guard against a zero denominator before
         * dividing.
         */
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                                int sarNum, int sarDen);
    }

    public interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    void setDisplay(SurfaceHolder sh);

    /**
     * TargetApi only silences lint for API 14 calls inside implementations. It adds no runtime
     * check, so callers on older releases must test the version themselves.
     */
    @TargetApi(14)
    void setSurface(Surface surface);

    void setDataSource(String path)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException;

    void prepareAsync() throws IllegalStateException;

    void start() throws IllegalStateException;

    void stop() throws IllegalStateException;

    void pause() throws IllegalStateException;

    void setScreenOnWhilePlaying(boolean screenOn);

    int getVideoWidth();

    int getVideoHeight();

    boolean isPlaying();

    /**
     * Positions and durations here are long, so keep the math in long rather than casting to int.
     */
    void seekTo(long msec) throws IllegalStateException;

    long getCurrentPosition();

    long getDuration();

    void release();

    void reset();

    void setAudioStreamType(int streamtype);

    void setKeepInBackground(boolean keepInBackground);

    /**
     * Kept for callers still on the old API; new code should not rely on it.
     */
    @Deprecated
    void setWakeMode(Context context, int mode);

    void setVolume(float leftVolume, float rightVolume);

    /**
     * Checks whether the media is playable.
     *
     * @return True if the MediaPlayer is playable.
     */
    boolean isPlayable();


    MediaInfo getMediaInfo();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setLogEnabled(boolean enable);

    String getPlayerVersion();

    int getVideoSarNum();

    int getVideoSarDen();

    /**
     * This returns nothing. Results arrive in the caller-supplied object, so pass a non-null
     * instance, which can be reused between calls.
     */
    void getPlayerMetric(IjkPlayerMetric playerMetric);

    /**
     * Get real server ip connected when playing start
     */
    String getServerIpAddr();

    String getDataSource();
}
