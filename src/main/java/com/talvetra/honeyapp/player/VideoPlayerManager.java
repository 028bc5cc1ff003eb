/*
 * Plays one video at a time through a single shared IjkVodMediaPlayer, reached through
 * getInstance. startPlayback tears down any existing player, builds a new one, picks a direct,
 * ijk-cached or preloader-proxied data source and calls prepareAsync. The player's callbacks then
 * drive playState (1 idle, 2 buffering, 3 ready, 4 ended) and fan out to PlayerListener instances
 * through notifyPlayState. Positions are kept per Uri in a static cache: release and savePosition
 * write them, and onPrepared reads them back to seek. Listeners and the surface must be attached
 * after a player exists, because initPlayer creates a fresh listener list and never sets a
 * surface.
 */
package com.talvetra.honeyapp.player;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlayer;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.gui.video.preload.CrashReporter;
import com.talvetra.honeyapp.gui.video.preload.VideoPreloader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.momoplayer.IMediaPlayer;
import tv.danmaku.ijk.media.momoplayer.IjkMediaMeta;
import tv.danmaku.ijk.media.momoplayer.IjkMediaPlayer;
import tv.danmaku.ijk.media.momoplayer.IjkVodMediaPlayer;
import tv.danmaku.ijk.media.momoplayer.option.format.AvFormatOption_HttpDetectRangeSupport;

public class VideoPlayerManager implements
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnVideoSizeChangedListener {

    TaggedLogger logger = new TaggedLogger(this);

    // 1 idle, 2 buffering, 3 ready, 4 ended
    private int playState = 1;

    /**
     * 调用play方法时保存的url
     */
    private Uri currentUri;
    /**
     * Layout currently showing the video; release and the layout setters call detachPlayer on it
     * before dropping it.
     */
    private ExoTextureLayout textureLayout;
    private SurfaceTexture surfaceTexture;
    private int lastVideoHeight;
    private int lastVideoWidth;

    private String loadingKey;

    /**
     * Holds the last value accepted by setLoading while a player was active; release resets it to
     * false.
     */
    private boolean loading;
    private List<ExoPlayer.EventListener> loadingListeners = new CopyOnWriteArrayList<>();

    private long startTime;
    private volatile String lastTag;
    private String videoId = "";
    private Surface surface;
    private boolean isH265 = false;

    public String getLoadingKey() {
        return loadingKey;
    }

    public void setLoadingKey(String loadingKey) {
        this.loadingKey = loadingKey;
    }

    /**
     * Ignored while idle. When the value actually changes, background preloading is paused while
     * the player reports loading and resumed when it stops; loading listeners are notified on
     * every accepted call, changed or not.
     */
    public void setLoading(boolean loading) {

        if (playState != 1) {
            if (loading != this.loading) {
                CrashReporter.getInstance().log("xiaoming ijk loading： " + loading);
                if (loading) {
                    VideoPreloader.getInstance().pauseLoad();
                } else {
                    VideoPreloader.getInstance().resumeLoad();
                }
            }

            this.loading = loading;


            for (ExoPlayer.EventListener listener : loadingListeners) {
                listener.onLoadingChanged(this.loading);
            }

        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Hash of the activity that started playback; the IfActivity methods act only when the caller
     * passes this same hash.
     */
    private int playingActivity;

    /**
     * Created by initPlayer and set to null by release, so listeners added before a player exists
     * are dropped and must be re-added after each new playback.
     */
    private CopyOnWriteArrayList<PlayerListener> playerListeners;

    /**
     * The instance is created on the first getInstance call, when this holder class is
     * initialized.
     */
    private static class InstanceHolder {
        private static final VideoPlayerManager INSTANCE = new VideoPlayerManager();
    }

    private VideoPlayerManager() {
    }


    public static VideoPlayerManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Desired play or pause intent, kept even while no player is ready so that onPrepared can
     * apply it.
     */
    private boolean playWhenReady = true;

    /**
     * Builds and configures a player only when none exists; startPlayback calls release first, so
     * each playback gets a new instance.
     */
    private void initPlayer(boolean useMediaCodec) {
        if (player == null) {
            player = new IjkVodMediaPlayer();
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", 842225234);


            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 12);
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", DeviceInfoUtil.getUserAgent());

            // 跳过环路滤波
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);


            // 缓冲
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "buffering", 1);

            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "ignore-duration-first-video", 1);


            // startPlayback passes the useMediaCodec field, which starts as false.
            player.setMediaCodecEnabled(useMediaCodec);

            player.setAvOption(AvFormatOption_HttpDetectRangeSupport.Disable);



            // This manager receives all five callback kinds for the player it created.
            player.setOnErrorListener(this);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnInfoListener(this);
            player.setOnVideoSizeChangedListener(this);

            playerListeners = new CopyOnWriteArrayList<>();

        }
    }


    /**
     * Records the owning activity, then plays with the cached position kept so onPrepared can
     * resume where playback stopped.
     */
    public void playInActivity(Uri uri, int activityHash, String playerKey) {
        playingActivity = activityHash;
        play(uri, playerKey);
    }

    /**
     * Records the owning activity and starts from zero by discarding the cached position.
     */
    public void playInActivityFromStart(Uri uri, int activityHash, String playerKey) {
        playingActivity = activityHash;
        startPlayback(uri, playerKey, false, useMediaCodec);
    }

    /**
     * Stores the current position for the current Uri, but only once a player is past the idle
     * state.
     */
    public void savePosition() {
        if (currentUri != null && isPlayerReady()) {
            positionCache.put(currentUri, player.getCurrentPosition());
        }
    }

    public void clearPositionCache() {
        positionCache.clear();
    }

    /**
     * Keeps any cached position for uri; the actual seek happens in onPrepared.
     */
    public void play(Uri uri, String playerKey) {
        boolean startSuccess = startPlayback(uri, playerKey, true, useMediaCodec);

        if (startSuccess && positionCache.containsKey(uri)) {
            long cachedPosition = positionCache.get(uri);
        }
    }

    public void playFromStart(Uri uri, String playerKey) {
        startPlayback(uri, playerKey, false, useMediaCodec);
    }

    private IjkVodMediaPlayer player;
    /**
     * Static, so saved positions outlive individual players; keyed by the Uri that was played,
     * with the player's current position as the value.
     */
    private static LruCache<Uri, Long> positionCache = new LruCache<>(20);

    private String customHost;


    private boolean useMediaCodec = false;

    /**
     * Returns false below API 16 or when setting the source or preparing threw. Otherwise it
     * returns true.
     */
    private boolean startPlayback(Uri uri, String playerKey, boolean isPlay, boolean useMediaCodec) {

        // Below API 16 nothing is torn down or started.
        if (!isSdkSupported()) {
            return false;
        }


        // Switches the preloader to proxy mode and cancels its preload of this uri before the
        // player opens it.
        VideoPreloader.getInstance().setProxyMode(true);
        VideoPreloader.getInstance().cancelLoad(uri);

        // Releasing the old player also caches its position. That must happen before the removal
        // below, or a from-start request for the same uri would be undone.
        if (player != null) {
            release();
        }

        // isPlay false means start from zero: with no cached entry, onPrepared skips the seek.
        if (!isPlay) {
            positionCache.remove(uri);
        }


        // 首帧没有渲染
        firstFrameRendered = false;
        // This always creates a new player, since release above cleared the field.
        initPlayer(useMediaCodec);


        try {
            String scheme = uri.getScheme();
            // Set before anything can throw, so currentUri names this uri even when the method
            // returns false.
            currentUri = uri;

            String host = null;
            Uri usedUri = resolveHostUri(uri, host);

            // The Host header is sent only when both customHost and host are non-empty.
            if (!TextUtils.isEmpty(customHost) && !TextUtils.isEmpty(host)) {
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "headers", "Host: " + host + "\r\n");
            }

            // A path containing "h265" marks the stream as H.265; an empty path leaves the
            // previous flag value.
            String path = usedUri.getPath();
            if (!TextUtils.isEmpty(path)) {
                isH265 = path.contains("h265");
            }

            // The Uri path serves as the player key.
            player.setPlayerKey(path);


            // Network URLs go through the preloader's current mode; any other scheme is handed to
            // the player directly.
            if (usedUri.toString().startsWith("http") || usedUri.toString().startsWith("https")) {
                // 0: ijk 自带缓存, 1: 本地代理
                if (VideoPreloader.getInstance().getMode() == VideoPreloader.MODE_NATIVE) {
                    // Native mode: ijk's own cache is on and the original URL is played.
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable_ijk_cache", 1);
                    player.setDataSource(usedUri.toString());
                } else if (VideoPreloader.getInstance().getMode() == VideoPreloader.MODE_PROXY) {
                    // Proxy mode: ijk caching is off and the player reads through the preloader's
                    // proxy URI instead.
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable_ijk_cache", 0);
                    Uri proxyUri = VideoPreloader.getInstance().switchProxyUri(usedUri, host);
                    player.setDataSource(proxyUri.toString());
                }
            } else {
                player.setDataSource(usedUri.toString());
            }
            // Preparation completes asynchronously through onPrepared.
            player.prepareAsync();
        } catch (Throwable t) {
            // Any failure while setting up the source is logged and reported as false; the new
            // player stays assigned.
            logger.log("startPlayback failed: " + t);
            return false;
        }

        return true;
    }

    /**
     * Takes the last path segment up to its first dot as the video id; for example "abc.mp4" gives
     * "abc". A segment with no dot makes substring throw.
     */
    private void startVideoStats() {
        videoId = currentUri.getLastPathSegment().substring(0, currentUri.getLastPathSegment().indexOf("."));
        logger.log("videoID = " + videoId);
        startTime = System.currentTimeMillis();
    }


    /**
     * Every branch returns uri unchanged.
     */
    private Uri resolveHostUri(Uri uri, String host) {

        if (TextUtils.isEmpty(customHost)) {
            host = null;
            return uri;
        }

        if (TextUtils.isEmpty(host)) {
            host = null;
            return uri;
        }


        return uri;
    }

    private boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }


    /**
     * Pauses only when the caller is the activity that started playback.
     */
    public void pauseIfActivity(int activityHash) {
        if (playingActivity == activityHash) {
            pause();
        }
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    /**
     * Makes activityHash the owner before resuming, so later IfActivity calls match it.
     */
    public void resumeInActivity(int activityHash) {
        playingActivity = activityHash;
        resume();
    }

    public void resume() {
        setPlayWhenReady(true);
    }

    /**
     * The flag is stored first so a later onPrepared honours it; the player is only driven, and
     * listeners only told, once past idle.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (isPlayerReady()) {
            if (playWhenReady) {
                player.start();
            } else {
                player.pause();
            }
            notifyPlayState();
        }
    }

    public boolean isPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * Volume 0 mutes both channels and 1 restores full volume; without a player the call does
     * nothing and the setting is not remembered.
     */
    public void setSilentMode(final boolean silentMode) {
        if (player != null) {
            player.setVolume(silentMode ? 0 : 1, silentMode ? 0 : 1);
        }
    }

    public void seekTo(long position) {
        if (isPlayerReady()) {
            player.seekTo(position);
        }
    }

    public void addLoadingListener(ExoPlayer.EventListener listener) {
        loadingListeners.add(listener);
    }


    public void removeLoadingListener(ExoPlayer.EventListener listener) {
        loadingListeners.remove(listener);
    }

    /**
     * Both getters return 0 while idle or while there is no player.
     */
    public long getCurrentPosition() {
        return isPlayerReady() ? (int) player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return isPlayerReady() ? (int) player.getDuration() : 0;
    }

    public int getState() {
        return playState;
    }

    /**
     * True from onPrepared onward, including buffering state 2, until release or onError sets
     * state 1.
     */
    private boolean isPlayerReady() {
        return playState != 1 && player != null;
    }

    /**
     * All three must match before anything is released; uri and textureLayout must be non-null,
     * since equals is called on them.
     */
    public void releaseIfSurfaceMatches(Uri uri, ExoTextureLayout textureLayout, int activityHash) {
        if (uri.equals(currentUri) && textureLayout.equals(this.textureLayout) && playingActivity == activityHash) {
            release();
        }
    }

    public void releaseIfActivity(int activityHash) {
        if (playingActivity == activityHash) {
            release();
        }
    }

    /**
     * Marking idle first makes every isPlayerReady-guarded method a no-op from here on.
     */
    public void release() {
        playState = 1;
        // With a layout attached, the layout releases the texture; without one, the texture is
        // released directly.
        if (textureLayout != null) {
            textureLayout.detachPlayer();
            textureLayout.releaseSurface(this.surfaceTexture);
            textureLayout = null;
            surfaceTexture = null;
        } else if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (player != null) {
            try {
                // 保存播放进度
                if (currentUri != null) {
                    // Saves the position before handing the player off, because the reference is
                    // cleared right after.
                    positionCache.put(currentUri, player.getCurrentPosition());
                }
                // Stop and release run on the player executor; clearing the field lets the next
                // startPlayback build a new player at once.
                PlayerReleaser.releasePlayerAsync(player);
                player = null;
            } catch (Exception e) {
                logError(e);
            }
        }
        if(surface!=null){
            surface.release();
        }

        currentUri = null;
        // Listeners belong to one player; callers must re-add them after the next play.
        playerListeners = null;
        lastVideoWidth = lastVideoHeight = 0;
        loading = false;
    }

    public Uri getCurrentUri() {
        return currentUri;
    }

    public int getLastVideoWidth() {
        return lastVideoWidth;
    }

    public void setLastVideoWidth(int lastVideoWidth) {
        this.lastVideoWidth = lastVideoWidth;
    }

    public int getLastVideoHeight() {
        return lastVideoHeight;
    }

    public void setLastVideoHeight(int lastVideoHeight) {
        this.lastVideoHeight = lastVideoHeight;
    }

    private void logError(Exception e) {
    }


    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * Releases the old texture only when a different one replaces it, and always replaces the
     * Surface wrapping it. The new Surface goes to the player only if one exists, so it must be
     * set after startPlayback for a new player to render.
     */
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        if (this.surfaceTexture != null && !this.surfaceTexture.equals(surfaceTexture)) {
            this.surfaceTexture.release();
        }
        this.surfaceTexture = surfaceTexture;

        if (surface != null) {
            surface.release();
        }
        surface = new Surface(surfaceTexture);
        if (player != null) {
            player.setSurface(surface);
        }

    }

    public ExoTextureLayout getTextureLayout() {
        return textureLayout;
    }

    public void clearTextureLayout() {
        if (this.textureLayout != null) {
            this.textureLayout.detachPlayer();
        }
        this.textureLayout = null;
    }

    /**
     * Detaches the previous layout before replacing it; the surface is not touched here.
     */
    public void setTextureLayout(ExoTextureLayout textureLayout) {
        if (this.textureLayout != null) {
            this.textureLayout.detachPlayer();
        }
        this.textureLayout = textureLayout;
    }

    /**
     * The listener is dropped silently when no player has been created since the last release.
     */
    public void addPlayerListener(PlayerListener listener) {
        if (playerListeners != null) {
            playerListeners.add(listener);
        }
    }

    public void removePlayerListener(PlayerListener listener) {
        if (playerListeners != null) {
            playerListeners.remove(listener);
        }
    }

    /**
     * Marks the player idle and informs listeners; returning true reports the error as handled.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        playState = 1;

        if (playerListeners != null) {
            for (PlayerListener listener : playerListeners) {
                listener.onError();
            }
        }

        return true;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // The state must leave idle before seekTo, which does nothing while idle.
        playState = 2;
        notifyPlayState();

        // Example: a position of 42000 cached for currentUri by release or savePosition makes
        // playback resume at 42000.
        if (positionCache.containsKey(currentUri)) {

            long cachedPosition = positionCache.get(currentUri);
            seekTo(cachedPosition);
        }


        // Applies the play or pause intent recorded while preparing.
        if (player != null) {
            if (playWhenReady) {
                player.start();
            } else {
                player.pause();
            }
        }

    }

    /**
     * Reports ended (4), then seeks to 0 and restarts so playback loops; playState stays 4 until
     * another callback changes it.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        playState = 4;
        notifyPlayState();
        if (player != null) {
            player.seekTo(0);
            player.start();
        }

    }

    int debugCounter = 0;
    private boolean firstFrameRendered = false;


    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {

        logger.log("onInfo what = " + what + " , extra = " + extra);

        // Buffering start maps to 2 and buffering end to 3; the first rendered frame also sets 3
        // and marks firstFrameRendered.
        if (IMediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
            if (firstFrameRendered) {
            }
            playState = 2;
        } else if (IMediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
            if (firstFrameRendered) {
            }
            playState = 3;
        } else if (IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {

            firstFrameRendered = true;

            getMediaBitrates();

            playState = 3;
        }

        // Listeners hear every info event, even ones that leave the state unchanged.
        notifyPlayState();

        return false;
    }


    private long lastSeekPosition = 0;


    /**
     * Forwards the new size and sample aspect ratio to each listener without storing them.
     */
    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {

        if (playerListeners != null) {
            for (PlayerListener listener : playerListeners) {
                listener.onVideoSizeChanged(width, height, sarNum, sarDen);
            }
        }

    }

    /**
     * Sends the current intent and state to every listener; nothing happens while the list is
     * null.
     */
    private void notifyPlayState() {

        if (!playWhenReady) {
        }

        if (playerListeners != null) {
            for (PlayerListener listener : playerListeners) {
                listener.onStateChanged(playWhenReady, playState);
            }
        }

    }


    /**
     * Returns audio bitrate, video bitrate, width, height and datasize, in that order, all 0 while
     * idle. Each stream is read in its own try block, so a missing audio stream still leaves the
     * video values filled.
     */
    public long[] getMediaBitrates() {


        long[] ret = new long[5];


        if (isPlayerReady()) {

            try {
                long audioRate = player.getMediaInfo().mMeta.mAudioStream.mBitrate;
                ret[0] = audioRate;
            } catch (Exception e) {
            }


            try {
                IjkMediaMeta videoStream = player.getMediaInfo().mMeta;

                long vRate = videoStream.mVideoStream.mBitrate;
                ret[1] = vRate;
                ret[2] = videoStream.mVideoStream.mWidth;
                ret[3] = videoStream.mVideoStream.mHeight;
                ret[4] = videoStream.getInt("datasize");

            } catch (Exception e) {
            }

        }

        return ret;
    }


    public interface PlayerListener {

        void onError();

        void onVideoSizeChanged(int w, int h, int sarNum, float sarDen);

        void onStateChanged(boolean playWhenReady, int playState);
    }

}
