/*
 * Video view that owns its own ExoPlayer, built in the constructors by initPlayer with an adaptive
 * track selector and a bandwidth-measured data source. addPlayerListener recreates the player if
 * release() dropped it, installs one listener and resets resume and report state. setVideoUri then
 * marks preparing and prepares an ExtractorMediaSource, seeking to a saved resume point if there
 * is one. ExoPlayer state callbacks go through reportPlayerState, which tells listeners only of
 * changes. Texture callbacks attach the surface to the player and, on destroy, tear the player
 * down on a background thread. Most public methods are synchronized on the view, so that thread
 * and callers on the UI thread take turns.
 */
package com.talvetra.framework.view.videoviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.talvetra.framework.view.ResumeMarker;
import com.talvetra.framework.view.videoviews.texture.LifeControlTextureView;
import com.talvetra.honeyapp.player.ScalableType;

import java.util.concurrent.CopyOnWriteArrayList;

public class HoneyVideoViewOld extends LifeControlTextureView implements  TextureView.SurfaceTextureListener,
        ExoPlayer.EventListener, VideoRendererEventListener, VideoPlayer {
    /**
     * Static, so all instances share it; it feeds both adaptive track selection and the data
     * sources built in buildDataSourceFactory.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private Surface textureSurface;
    private Surface playerSurface;
    private SimpleExoPlayer player;
    // 1 idle, 2 buffering, 3 ready
    private int playbackState;
    /**
     * Last state handed to listeners; reportPlayerState notifies only when getPlaybackState
     * differs from it.
     */
    private int lastReportedState;
    private CopyOnWriteArrayList<PlayerListener> listeners;
    private VideoEventListener eventListener;
    private DefaultTrackSelector trackSelector;
    private Handler handler;
    private DataSource.Factory dataSourceFactory;
    /**
     * Saved by saveResumePosition on release and on position discontinuities, and cleared in
     * addPlayerListener. A resumeWindow of -1 means there is no saved point, and prepareSource
     * then starts from the beginning.
     */
    private long resumePosition;
    private int resumeWindow;
    private boolean playWhenReady = true;


    public HoneyVideoViewOld(Context context) {
        super(context);
        this.setSurfaceTextureListener(this);
        initPlayer();
    }

    public HoneyVideoViewOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setSurfaceTextureListener(this);
        initPlayer();
    }

    public HoneyVideoViewOld(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setSurfaceTextureListener(this);
        initPlayer();
    }

    @TargetApi(21)
    public HoneyVideoViewOld(Context context, AttributeSet attrs, int defStyleAttr,
                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.setSurfaceTextureListener(this);
        initPlayer();
    }

    /**
     * With true, the shared meter goes to both the default and the HTTP factories; with false,
     * both get null and transfers are not measured.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter){
        return new DefaultDataSourceFactory(getContext(), useBandwidthMeter ? bandwidthMeter : null,
                buildHttpDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null));
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(getContext(), "ExoPlayer"), bandwidthMeter);
    }

    @ResumeMarker
    @Override
    public void resume() {
        super.resume();
        Log.e("TAG","video old onresume");
    }

    /**
     * Called from the constructors and from addPlayerListener after release() has nulled the
     * player. Each call replaces the handler, track selector, event listener and player. new
     * Handler() binds to the calling thread's Looper, so this needs a thread that has one.
     */
    private synchronized void initPlayer() {
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);

        DefaultRenderersFactory renderersFactory= new DefaultRenderersFactory( getContext());
        dataSourceFactory = buildDataSourceFactory(true);
        handler = new Handler();
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        player =  ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector);
        player.addListener(this);
        eventListener = new VideoEventListener(trackSelector);
        // eventListener is registered once per listener interface; video output comes here first,
        // so the frame size sets the transform, and is passed on to it.
        player.addListener(eventListener);
        player.setAudioDebugListener(eventListener);
        player.setVideoDebugListener(this);
        player.setMetadataOutput(eventListener);
    }

    /**
     * Optional second listener. It is told only of available and destroyed textures; size changes
     * and frame updates are not passed on.
     */
    private TextureView.SurfaceTextureListener externalSurfaceListener ;


    public void setSurfaceListener(TextureView.SurfaceTextureListener surfaceListener) {
        this.externalSurfaceListener = surfaceListener;
    }


    @Override
    public synchronized void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Runs under the view's lock, so a teardown in progress ends first. The external listener is
        // told first, even when no player exists.
        if(externalSurfaceListener !=null) {
            externalSurfaceListener.onSurfaceTextureAvailable(surfaceTexture, width, height);
        }
        // Without a player no Surface is made, so hasSurface stays false until the next available
        // callback.
        if (player != null) {
            textureSurface = new Surface(surfaceTexture);
            setPlayerSurface(textureSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.e("aa","onSurfaceTextureSizeChanged");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Teardown runs on a new thread under the view's lock. This callback tells the external
        // listener and returns without waiting for it. A surface made for a newer texture before the
        // teardown runs stays with the player. Returning true lets TextureView release the
        // SurfaceTexture.
        final Surface destroyedSurface = textureSurface;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (HoneyVideoViewOld.this) {
                    if (player != null && textureSurface == destroyedSurface) {
                        clearSurface();
                        release();
                    }
                }
            }
        });
        thread.start();
        if(externalSurfaceListener !=null){
            externalSurfaceListener.onSurfaceTextureDestroyed(surface);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest)  {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        this.reportPlayerState();
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        this.notifyError(error);
    }

    @Override
    public void onPositionDiscontinuity() {
       this.saveResumePosition();
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        eventListener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        // The texture is dropped on destroy until resume makes a new one.
        if (getTextureView() != null) {
            updateTransform(width, height);
        }
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
        eventListener.onRenderedFirstFrame(surface);
    }

    /**
     * Returns early while the video size or the view size is zero, as before layout. Otherwise
     * VideoScaleMatrix builds a matrix from view and video sizes for scaleType, such as a
     * 1080x1920 view with a 1920x1080 video. A null matrix leaves the current transform in place.
     */
    private void updateTransform(int width, int height) {

        if (width == 0 || height == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        IntSize viewSize = new IntSize(getWidth(), getHeight());
        IntSize videoSize = new IntSize(width, height);

        VideoScaleMatrix scaleManager = new VideoScaleMatrix(viewSize, videoSize);
        Matrix matrix = scaleManager.getScaleMatrix(scaleType);
        if (matrix != null) {
            setTransform(matrix);
        }
    }

    protected ScalableType scaleType = ScalableType.CENTER_CROP;


    @Override
    public void setScalableType(ScalableType mScalableType) {
        this.scaleType = mScalableType;
    }

    @Override
    public boolean hasSurface() {
        return textureSurface!=null;
    }
    @Override
    public synchronized void addPlayerListener(PlayerListener listener) {
        if(player ==null){
            initPlayer();
        }
        clearResumePosition();
        player.addListener(this);
        setPlayerSurface(getSurface());
        listeners = new CopyOnWriteArrayList<>();
        if(listener != null){
            listeners.add(listener);
        }
        // Both reset to idle, so the next state other than idle gets reported.
        lastReportedState = VideoPlayer.STATE_IDLE;
        playbackState  = VideoPlayer.STATE_IDLE ;

    }

    @Override
    public void removePlayerListener(PlayerListener listener) {
        // Removes the first occurrence; a listener that was never added is ignored.
        if(listeners!=null){
            listeners.remove(listener);
        }
    }

    public void removeListener(PlayerListener listener){
        if(listeners!=null){
            listeners.remove(listener);
        }
    }

    private synchronized void reportPlayerState() {
        // Notifies only on a change. For example, if the last report was 2 and the player is now
        // 3, listeners get 3; further callbacks in state 3 are skipped. Any exception from the
        // player or a listener is swallowed here.
        try {
            if (listeners != null && player != null) {
                boolean playWhenReady = player.getPlayWhenReady();
                int playbackState = this.getPlaybackState();
                if (lastReportedState != playbackState) {
                    lastReportedState = playbackState;
                    Log.e("maybeReportPlayerState", "state " + playbackState);
                    for (PlayerListener listener : listeners) {
                        listener.onStateChanged(playWhenReady,playbackState);
                    }
                }
            }
        }catch (Exception e){

        }

    }

    /**
     * The state goes back to idle only when a listener list exists; before the first
     * addPlayerListener an error leaves playbackState unchanged.
     */
    private void notifyError(Exception e) {
        if(listeners!=null) {
            playbackState = VideoPlayer.STATE_IDLE;
            for (PlayerListener listener : listeners) {
                listener.onError(e);
            }
        }
    }

    @Override
    public synchronized int getPlaybackState() {
        // With no player the state is idle.
        if(player == null){
            return VideoPlayer.STATE_IDLE;
        }

        int playerState ;
        if(playbackState == VideoPlayer.STATE_PREPARING){
            playerState = player.getPlaybackState();
        }else {
            playerState = player.getPlaybackState();
            if (playbackState == VideoPlayer.STATE_READY && playerState == SimpleExoPlayer.STATE_IDLE) {
                playerState = player.getPlaybackState();
            }
        }
        return playerState;
    }

    @Override
    public synchronized void setPlayWhenReady(boolean playWhenReady) {

        if(player!=null)
            player.setPlayWhenReady(playWhenReady);
    }

    @Override
    public synchronized void seekTo(long positionMs) {
        if(player!=null){
            try {
                player.seekTo(positionMs);
            }catch (Exception e){
                notifyError(e);
            }
        }
    }
    @Override
    public synchronized void stop() {
        if(player!=null){
            try {
                Log.e("VIDEO_VIEW"," stop");
                player.stop();
            }catch (Exception e){
                notifyError(e);
            }
        }
    }

    @Override
    public synchronized boolean isPrepared() {
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() == SimpleExoPlayer.STATE_READY;
    }

    @Override
    public synchronized void release() {
        if (player != null) {
            Log.e("VIDEO_VIEW","release");
            playbackState = VideoPlayer.STATE_IDLE;
            playerSurface = null;
            try {
                saveResumePosition();
                player.release();
                player = null;
            }catch (Exception e){
                notifyError(e);
            }
        }
        if (textureSurface != null) {
            textureSurface.release();
            textureSurface = null;
        }
    }

    @Override
    public synchronized long getCurrentPosition() {
        return  player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public  synchronized long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public int getTrackInfo(int type) {
        return 0;
    }

    @Override
    public void setVideoSize(int type , int index) {

    }

    /**
     * Gives textureSurface only while isTextureAvailable() is true, else null.
     */
    private Surface getSurface() {
        return isTextureAvailable() ? textureSurface : null;
    }

    /**
     * The player is not null-checked here; callers reach it only with a player: addPlayerListener
     * creates one first, and onSurfaceTextureAvailable checks for it.
     */
    private void setPlayerSurface(@Nullable Surface surface) {
        playerSurface = surface;
        applySurface(false);
    }

    private void clearSurface(){
        playerSurface = null;
        applySurface(true);
    }

    private void applySurface( boolean blockForSurfacePush) {
            if (blockForSurfacePush) {
                player.setVideoSurface(playerSurface);
            } else {
                player.setVideoSurface(playerSurface);
            }
    }

    @Override
    public void setVideoUri(Uri uri) {
        if(player!=null){
            try {
                if(playbackState == VideoPlayer.STATE_READY) {
                    player.stop();
                    player.seekTo(0L);
                }
                // The field is set to preparing before reporting and preparing. Any failure goes to
                // notifyError, which sets it back to idle.
                playbackState = VideoPlayer.STATE_PREPARING;
                reportPlayerState();
                prepareSource(uri);
            }catch (Exception e){
                notifyError(e);
            }
        }

    }

    private MediaSource createMediaSource(Uri uri, String overrideExtension) {
        // An ExtractorMediaSource is built whatever content type is inferred, with this view's
        // handler and eventListener receiving its events.
        if (TextUtils.isEmpty(overrideExtension)) {
            Util.inferContentType(uri);
        } else {
            Util.inferContentType("." + overrideExtension);
        }
        return new ExtractorMediaSource(uri, dataSourceFactory,
                new DefaultExtractorsFactory(), handler, eventListener);
    }

    // -9223372036854775807L marks an unset position
    private void saveResumePosition() {
        // A window that cannot be sought stores the unset marker, and a negative position is
        // stored as 0.
        resumeWindow = player.getCurrentWindowIndex();
        resumePosition = player.isCurrentWindowSeekable()
                ? Math.max(0, player.getCurrentPosition()) : -9223372036854775807L;
    }

    private void clearResumePosition() {
        resumeWindow = -1;
        resumePosition = -9223372036854775807L;
    }

    private synchronized void prepareSource(Uri uri) {
        // The array holds one source, so the single-source branch is always taken and no
        // ConcatenatingMediaSource is made.
        MediaSource[] mediaSources  = new MediaSource[1];
        for (int i = 0; i < mediaSources.length; i++) {
            mediaSources[i] = createMediaSource(uri, null);
        }
        MediaSource mediaSource = mediaSources.length == 1 ? mediaSources[0]
                : new ConcatenatingMediaSource(mediaSources);
        boolean haveResumePosition = resumeWindow != -1;
        // With a saved window, the player seeks there and prepare is told not to reset the
        // position, so playback resumes at that point; otherwise the position is reset to the
        // start.
        if (haveResumePosition) {
            player.seekTo(resumeWindow, resumePosition);
        }
        player.prepare(mediaSource, !haveResumePosition, false);

    }
}
