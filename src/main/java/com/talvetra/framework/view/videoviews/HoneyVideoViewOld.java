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

import com.google.android.exoplayer2.f.l;
import com.google.android.exoplayer2.g_2;
import com.google.android.exoplayer2.i.n;
import com.google.android.exoplayer2.i.p;
import com.google.android.exoplayer2.i.r;
import com.google.android.exoplayer2.i.v;
import com.google.android.exoplayer2.j.y;
import com.google.android.exoplayer2.o;
import com.google.android.exoplayer2.t;
import com.google.android.exoplayer2.u;
import com.talvetra.framework.view.MethodMarkerThird;
import com.talvetra.framework.view.videoviews.texture.LifeControlTextureView;
import com.talvetra.honeyapp.player.ScalableType;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Variant that owns its own player. Methods touching the player synchronize on this view, which
 * also guards the background teardown in onSurfaceTextureDestroyed.
 */
public class HoneyVideoViewOld extends LifeControlTextureView implements  TextureView.SurfaceTextureListener,
        com.google.android.exoplayer2.f_2.a_2, VideoPlayer {
    /**
     * Static, so one instance is shared by every view of this class.
     */
    private static final n bandwidthMeter = new n();
    private Surface textureSurface;
    private Surface playerSurface;
    private t player;
    // 1 idle, 2 buffering, 3 ready
    private int playbackState;
    private int lastReportedState;
    private CopyOnWriteArrayList<PlayerListener> listeners;
    private VideoEventListener eventListener;
    private com.google.android.exoplayer2.h.c_2 trackSelector;
    private Handler handler;
    private com.google.android.exoplayer2.i.i.a_2 dataSourceFactory;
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

    private com.google.android.exoplayer2.i.i.a_2 buildDataSourceFactory(boolean useBandwidthMeter){
        return new p(getContext(), useBandwidthMeter ? bandwidthMeter : null,
                buildHttpDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null));
    }

    public v.b_2 buildHttpDataSourceFactory(n bandwidthMeter) {
        return new r(y.a(getContext(),
                y.a(getContext(), "ExoPlayer")), bandwidthMeter);
    }

    @MethodMarkerThird
    @Override
    public void resume() {
        super.resume();
        Log.e("TAG","video old onresume");
    }

    /**
     * Synchronized on the view so a rebuild cannot interleave with the teardown thread.
     */
    private synchronized void initPlayer() {
        com.google.android.exoplayer2.h.g.a_2 videoTrackSelectionFactory = new com.google.android.exoplayer2.h.a_2.a_3(bandwidthMeter);

        com.google.android.exoplayer2.d_2 renderersFactory= new com.google.android.exoplayer2.d_2( getContext());
        dataSourceFactory = buildDataSourceFactory(true);
        handler = new Handler();
        trackSelector = new com.google.android.exoplayer2.h.c_2(videoTrackSelectionFactory);
        player =  g_2.a(renderersFactory, trackSelector);
        player.a(this);
        eventListener = new VideoEventListener(trackSelector);
        // The casts choose which overload of a receives eventListener, registering it once per
        // listener interface.
        player.a((com.google.android.exoplayer2.f_2.a_2) eventListener);
        player.a((com.google.android.exoplayer2.a.f_2) eventListener);
        player.a((com.google.android.exoplayer2.video.e_2) eventListener);
        player.a((com.google.android.exoplayer2.metadata.e_2.a_2) eventListener);
    }

    private TextureView.SurfaceTextureListener externalSurfaceListener ;


    public void setSurfaceListener(TextureView.SurfaceTextureListener surfaceListener) {
        this.externalSurfaceListener = surfaceListener;
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The external listener is told first, even when no player exists.
        if(externalSurfaceListener !=null) {
            externalSurfaceListener.onSurfaceTextureAvailable(surfaceTexture, width, height);
        }
        // Without a player no Surface is made, so isPlaying2 stays false until the next available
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
        // listener and returns without waiting for it. Returning true lets TextureView release the
        // SurfaceTexture.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (HoneyVideoViewOld.this) {
                    if (player != null) {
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
    public void a(u timeline, Object manifest)  {

    }

    @Override
    public void a(com.google.android.exoplayer2.f.u trackGroups, com.google.android.exoplayer2.h.h trackSelections) {
    }

    @Override
    public void a(boolean isLoading) {

    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        this.reportPlayerState();
    }

    @Override
    public void a(com.google.android.exoplayer2.e_2 error) {
        this.notifyError(error);
    }

    @Override
    public void x_() {
       this.saveResumePosition();
    }

    @Override
    public void a(o playbackParameters) {
    }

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
    public boolean isPlaying2() {
        return textureSurface!=null;
    }
    @Override
    public synchronized void addPlayerListener(PlayerListener listener) {
        // Rebuilds the player if release cleared it.
        if(player ==null){
            initPlayer();
        }
        // Clearing the resume position means the next prepareSource has no stored window and
        // position.
        clearResumePosition();
        player.a(this);
        // getSurface yields null while the texture is unavailable, which detaches any earlier
        // surface.
        setPlayerSurface(getSurface());
        // A fresh list drops earlier listeners, and a null listener leaves it empty.
        listeners = new CopyOnWriteArrayList<>();
        if(listener != null){
            removePlayerListener(listener);
        }
        // Both reset to idle, so the next state other than 1 gets reported.
        lastReportedState = 1;
        playbackState  = 1 ;

    }

    @Override
    public void removePlayerListener(PlayerListener listener) {
        // Appends to the list. Duplicates are allowed, so adding the same listener twice notifies
        // it twice.
        if(listeners!=null){
            listeners.add(listener);
        }
    }

    public void removeListener(PlayerListener listener){
        if(listeners!=null){
            listeners.remove(listener);
        }
    }

    /**
     * Reports only when the state differs from lastReportedState, so repeats are dropped.
     * Exceptions from listeners or the player are swallowed.
     */
    private synchronized void reportPlayerState() {
        try {
            if (listeners != null && player != null) {
                boolean playWhenReady = player.b();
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

    private void notifyError(Exception e) {
        if(listeners!=null) {
            // State becomes idle only when listeners exist.
            playbackState = 1;
            for (PlayerListener listener : listeners) {
                listener.onError(e);
            }
        }
    }

    @Override
    public synchronized int getPlaybackState() {
        // With no player the state is idle (1).
        if(player == null){
            return 1;
        }

        int playerState ;
        if(playbackState == 2){
            playerState = player.a();
        }else {
            playerState = player.a();
            if (playbackState == 3 && playerState == 1) {
                playerState = player.a();
            }
        }
        return playerState;
    }

    @Override
    public synchronized void setPlayWhenReady(boolean playWhenReady) {

        if(player!=null)
            player.a(playWhenReady);
    }

    @Override
    public synchronized void seekTo(long positionMs) {
        if(player!=null){
            try {
                player.a(positionMs);
            }catch (Exception e){
                notifyError(e);
            }
        }
    }
    @Override
    public synchronized void start2() {
        if(player!=null){
            try {
                Log.e("VIDEO_VIEW"," stop");
                player.f();
            }catch (Exception e){
                notifyError(e);
            }
        }
    }

    @Override
    public synchronized boolean isPrepared() {
        return player != null && player.b() && player.a() == 3;
    }

    @Override
    public synchronized void release() {
        // The resume position is saved before the player is let go, while it can still be queried.
        // The field is nulled only if that succeeds; on an exception it stays set and listeners
        // get the error. The texture surface is released either way.
        if (player != null) {
            Log.e("VIDEO_VIEW","release");
            playbackState = 1;
            playerSurface = null;
            try {
                saveResumePosition();
                player.g();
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
        return  player != null ? player.p() : 0;
    }

    @Override
    public  synchronized long getDuration() {
        return player != null ? player.o() : 0;
    }

    @Override
    public int getTrackInfo(int type) {
        return 0;
    }

    @Override
    public void setVideoSize(int type , int index) {

    }

    private Surface getSurface() {
        // Null while the texture is not available.
        return isTextureAvailable() ? textureSurface : null;
    }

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
                player.a(playerSurface);
            } else {
                player.a(playerSurface);
            }
    }

    @Override
    public void setVideoUri(Uri uri) {
        // Does nothing without a player; after release, addPlayerListener is needed to rebuild it.
        if(player!=null){
            try {
                if(playbackState == 3) {
                    player.f();
                    player.a(0L);
                }
                // The field is set to 2 before reporting and preparing. Any failure goes to
                // notifyError, which sets it back to 1.
                playbackState = 2;
                reportPlayerState();
                prepareSource(uri);
            }catch (Exception e){
                notifyError(e);
            }
        }

    }

    private l createMediaSource(Uri uri, String overrideExtension) {
        if (TextUtils.isEmpty(overrideExtension)) {
            y.b(uri);
        } else {
            y.i("." + overrideExtension);
        }
        return new com.google.android.exoplayer2.f.i(uri, dataSourceFactory,
                new com.google.android.exoplayer2.d.c_2(), handler, eventListener);
    }

    // -9223372036854775807L marks an unset position
    private void saveResumePosition() {
        // Requires a non-null player. A negative position is stored as 0; for example, -40 becomes
        // 0.
        resumeWindow = player.n();
        resumePosition = player.t()
                ? Math.max(0, player.p()) : -9223372036854775807L;
    }

    private void clearResumePosition() {
        resumeWindow = -1;
        resumePosition = -9223372036854775807L;
    }

    private synchronized void prepareSource(Uri uri) {
        l[] mediaSources  = new l[1];
        // Exactly one source is built, so that single source is used directly below.
        for (int i = 0; i < mediaSources.length; i++) {
            mediaSources[i] = createMediaSource(uri, null);
        }
        l mediaSource = mediaSources.length == 1 ? mediaSources[0]
                : new com.google.android.exoplayer2.f.f_2(mediaSources);
        // resumeWindow -1 means nothing was saved, which is what addPlayerListener sets.
        boolean haveResumePosition = resumeWindow != -1;
        if (haveResumePosition) {
            player.a(resumeWindow, resumePosition);
        }
        player.a(mediaSource, !haveResumePosition, false);

    }
}
