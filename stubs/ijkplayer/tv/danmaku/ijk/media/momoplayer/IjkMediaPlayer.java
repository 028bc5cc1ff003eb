// Stand-in for the native ijkplayer: plays through the platform MediaPlayer; options are kept, not applied.
package tv.danmaku.ijk.media.momoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.momoplayer.option.AvFormatOption;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    protected final MediaPlayer player = new MediaPlayer();
    private final Map<String, Object> options = new HashMap<>();
    private String dataSource;
    private boolean prepared;
    private boolean mediaCodecEnabled;
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnBufferingUpdateListener onBuffering;
    private OnSeekCompleteListener onSeekComplete;
    private OnVideoSizeChangedListener onVideoSizeChanged;
    private OnErrorListener onError;
    private OnInfoListener onInfo;

    public IjkMediaPlayer() {
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (onPrepared != null) {
                onPrepared.onPrepared(this);
            }
        });
        player.setOnCompletionListener(mp -> {
            if (onCompletion != null) {
                onCompletion.onCompletion(this);
            }
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (onBuffering != null) {
                onBuffering.onBufferingUpdate(this, percent);
            }
        });
        player.setOnSeekCompleteListener(mp -> {
            if (onSeekComplete != null) {
                onSeekComplete.onSeekComplete(this);
            }
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (onVideoSizeChanged != null) {
                // The last two arguments, the sample aspect ratio, are fixed at 1:1 here, whereas
                // ijkplayer passes the stream's own ratio.
                onVideoSizeChanged.onVideoSizeChanged(this, width, height, 1, 1);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> onError != null && onError.onError(this, what, extra));
        player.setOnInfoListener((mp, what, extra) -> onInfo != null && onInfo.onInfo(this, what, extra));
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public Object getOption(int category, String name) {
        return options.get(category + ":" + name);
    }

    public void setAvOption(AvFormatOption option) {
        setOption(OPT_CATEGORY_FORMAT, option.getName(), option.getValue());
    }

    public void setMediaCodecEnabled(boolean enabled) {
        mediaCodecEnabled = enabled;
    }

    public boolean isMediaCodecEnabled() {
        return mediaCodecEnabled;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        player.setDisplay(sh);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        dataSource = path;
        player.setDataSource(path);
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void stop() {
        player.stop();
        prepared = false;
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public void release() {
        prepared = false;
        player.release();
    }

    @Override
    public void reset() {
        prepared = false;
        player.reset();
    }

    /**
     * The stream type is passed on to the platform player here, unlike ijkplayer, whose
     * setAudioStreamType does nothing.
     */
    @Override
    public void setAudioStreamType(int streamtype) {
        player.setAudioStreamType(streamtype);
    }

    @Override
    public void setKeepInBackground(boolean keepInBackground) {
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        player.setWakeMode(context, mode);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    @Override
    public boolean isPlayable() {
        return true;
    }

    /** What the platform player tells of the media: the video size; bitrates are unknown (0). */
    @Override
    public MediaInfo getMediaInfo() {
        MediaInfo info = new MediaInfo();
        info.mMediaPlayerName = "MediaPlayer";
        info.mMeta = new IjkMediaMeta();
        info.mMeta.mVideoStream = new IjkMediaMeta.IjkStreamMeta();
        info.mMeta.mVideoStream.mWidth = getVideoWidth();
        info.mMeta.mVideoStream.mHeight = getVideoHeight();
        info.mMeta.mAudioStream = new IjkMediaMeta.IjkStreamMeta();
        return info;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBuffering = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekComplete = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChanged = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }

    @Override
    public void setLogEnabled(boolean enable) {
    }

    @Override
    public String getPlayerVersion() {
        return "MediaPlayer";
    }

    /**
     * Always 1, as getVideoSarDen is, so every video counts as square-pixelled; ijkplayer reports
     * the ratio read from the stream.
     */
    @Override
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    @Override
    public void getPlayerMetric(IjkPlayerMetric playerMetric) {
    }

    @Override
    public String getServerIpAddr() {
        return "";
    }
}
