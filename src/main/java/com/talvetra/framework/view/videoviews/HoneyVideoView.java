/*
 * Renders video into this TextureView through the one player held by PlayerManager, and passes
 * that player's callbacks on to a single PlayerListener. Calls need to come in order:
 * addPlayerListener releases any existing shared player, creates a new one, records it as
 * ownPlayer and binds this view's callbacks. Only then can setVideoUri run, since it uses
 * getPlayer() without a null check. setVideoUri hands the player the texture's surface, sets the
 * data source and starts async preparation. onPrepared, onInfo and onError then move playbackState
 * and notify listeners. When the texture is destroyed, the shared player is released only if it is
 * still ownPlayer.
 */
package com.talvetra.framework.view.videoviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.core.glcore.util.DebugLog;
import com.talvetra.framework.utils.DelayedTaskRunner;
import com.talvetra.honeyapp.player.ScalableType;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.momoplayer.IMediaPlayer;

public class HoneyVideoView extends TextureView implements   TextureView.SurfaceTextureListener,
        VideoPlayer, IMediaPlayer.OnCompletionListener,IMediaPlayer.OnErrorListener,IMediaPlayer.OnInfoListener,IMediaPlayer.OnPreparedListener,IMediaPlayer.OnVideoSizeChangedListener
{
    /**
     * Wraps this view's SurfaceTexture. It is created in onSurfaceTextureAvailable and released
     * and nulled in release(); hasSurface reports whether it exists.
     */
    private Surface textureSurface;
    /**
     * Surface last handed to the player, or null after clearSurface. setVideoUri applies it again
     * because the player may be created after the texture became available.
     */
    private Surface playerSurface;

    /**
     * Requested play or pause. setPlayWhenReady stores it only while preparing or ready, and
     * onPrepared replays it, so with the default true a prepared video starts on its own.
     */
    private boolean playWhenReady = true;
    // 1 idle, 2 buffering, 3 ready, 4 error
    private int playbackState = STATE_IDLE;
    private CopyOnWriteArrayList<PlayerListener> listeners;
    private PlayerListener defaultListener;
    /**
     * Static, so it is shared by every instance and holds the URI from whichever view called
     * setVideoUri last.
     */
    public static Uri currentUri;
    protected ScalableType scaleType = ScalableType.CENTER_CROP;
    /**
     * The shared player this view took in addPlayerListener; its texture going away releases only
     * that one.
     */
    private IMediaPlayer ownPlayer;

    public HoneyVideoView(Context context) {
        super(context);
        this.setSurfaceTextureListener(this);
        initListeners();
    }
    public HoneyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setSurfaceTextureListener(this);
        initListeners();
    }
    public HoneyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setSurfaceTextureListener(this);
        initListeners();
    }

    @TargetApi(21)
    public HoneyVideoView(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.setSurfaceTextureListener(this);
        initListeners();
    }


    @Override
    public boolean hasSurface() {
        return textureSurface!=null;
    }

    @Override
    public void addPlayerListener(PlayerListener listener) {
        if(PlayerManager.getInstance().getPlayer()!=null){
            PlayerManager.getInstance().releasePlayer();
        }
        logVisibility();
        PlayerManager.getInstance().initPlayer();
        ownPlayer = PlayerManager.getInstance().getPlayer();
        PlayerManager.getInstance().bindListeners(HoneyVideoView.this);
        bufferingCount = 0;
        listeners.clear();
        listeners.add(listener);
    }

    private void initListeners(){
        listeners = new CopyOnWriteArrayList<>();
    }

    @Override
    public void removePlayerListener(PlayerListener listener) {
        if(listeners!=null){
            listeners.remove(listener);
        }
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if(playbackState==STATE_READY){
            this.playWhenReady = playWhenReady;
            if(playWhenReady){
                PlayerManager.getInstance().getPlayer().start();
            }else{
                PlayerManager.getInstance().getPlayer().pause();
            }
        }else if(playbackState==STATE_PREPARING){
            this.playWhenReady = playWhenReady;
            if(!playWhenReady ){
                PlayerManager.getInstance().getPlayer().pause();
            }

        }
    }

    @Override
    public void seekTo(long positionMs) {

    }

    @Override
    public void setVideoUri(Uri uri) {
        logVisibility();
        bufferingCount = 0;
        if (playerSurface != null) {
            PlayerManager.getInstance().getPlayer().setSurface(playerSurface);
        }
        PlayerManager.getInstance().getPlayer().setPlayerKey(uri.getPath());
        try {
            String path = uri.toString();
            currentUri =uri;
            PlayerManager.getInstance().getPlayer().setDataSource(path);
            PlayerManager.getInstance().markPaused(uri.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        PlayerManager.getInstance().getPlayer().prepareAsync();

    }

    @Override
    public void setScalableType(ScalableType mScalableType) {
    }

    @Override
    public void stop() {
        if(PlayerManager.getInstance().getPlayer()!=null) {
            try {
                PlayerManager.getInstance().stopPlayback();
            }catch (Exception e){
                PlayerManager.getInstance().releasePlayer();
            }
        }

    }
    public void stopSafely(){
        if(PlayerManager.getInstance().getPlayer()!=null) {
            try {
                PlayerManager.getInstance().stopPlayback();
            }catch (Exception e ){
                PlayerManager.getInstance().releasePlayer();
            }
        }
    }

    @Override
    public boolean isPrepared() {
        return PlayerManager.getInstance().getPlayer() != null?PlayerManager.getInstance().getPlayer().isPlaying():false;
    }

    @Override
    public void release() {
        if(playbackState == 4){
            playbackState = STATE_IDLE;
            for (PlayerListener listener : listeners) {
                listener.onStateChanged(playWhenReady,playbackState);
            }
        }
        if (textureSurface != null) {
            textureSurface.release();
            textureSurface = null;
        }
    }

    @Override
    public long getCurrentPosition() {
        if(PlayerManager.getInstance().getPlayer()!=null){
            return PlayerManager.getInstance().getPlayer().getCurrentPosition();
        }
        return 0 ;
    }

    @Override
    public long getDuration() {
        if(PlayerManager.getInstance().getPlayer()!=null){
            return PlayerManager.getInstance().getPlayer().getDuration();
        }
        return 0 ;
    }

    @Override
    public int getTrackInfo(int type) {
        return 0;
    }

    @Override
    public void setVideoSize(int type, int index) {

    }

    /**
     * The surface is stored even when no player exists yet, so setVideoUri can apply it later.
     */
    private void setPlayerSurface(@Nullable Surface surface) {
        playerSurface = surface;
        if (PlayerManager.getInstance().getPlayer() != null) {
            applySurface(false);
        }
    }

    private void clearSurface(){
        playerSurface = null;
        applySurface(true);
    }

    private void applySurface( boolean blockForSurfacePush) {
        if (PlayerManager.getInstance().getPlayer() != null) {
            if (blockForSurfacePush) {
                PlayerManager.getInstance().getPlayer().setSurface(playerSurface);
            } else {
                PlayerManager.getInstance().getPlayer().setSurface(playerSurface);
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // One Surface per texture: a second available callback while a surface exists is ignored
        // until release() nulls it.
        if (textureSurface == null) {
            textureSurface = new Surface(surfaceTexture);
            setPlayerSurface(textureSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Tears down the player only while it is the one this view took, so a view that took it
        // later keeps playing. Returning true lets TextureView release the SurfaceTexture itself.
        if(PlayerManager.getInstance().getPlayer()!=null && PlayerManager.getInstance().getPlayer()==ownPlayer){
            PlayerManager.getInstance().releasePlayer();
            clearSurface();
        }
        release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }


    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {

        playbackState = 4;
        Exception exception = new Exception("exp what : " + what+" extra:"+extra);
        for (PlayerListener listener : listeners) {
            listener.onError(exception);
        }
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // State must be ready before setPlayWhenReady runs, or the call would be ignored and playback
        // would never start.
        playbackState = STATE_READY;
        setPlayWhenReady(playWhenReady);
    }

    private boolean logVisibility(){
        Rect rectLocal = new Rect();
        Rect rectGlobal = new Rect();
        getLocalVisibleRect(rectLocal);
        getGlobalVisibleRect(rectGlobal);
        DebugLog.log("isOnScreen", "RectLocal" + rectLocal.toString());
        DebugLog.log("isOnScreen", "RectGlobel" + rectGlobal.toString());
        return false;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        if(mp!=null){
            mp.start();
        }
    }

    private static int bufferingStartCode = 701, bufferingEndCode = 702, renderStartCode = 3, unusedInfoCode = 3300, rotationChangedCode = 10001;
    /**
     * bufferingEndCode reports ready only when bufferingCount exceeds this. bufferingCount is set
     * to 0 on a new session and to 6 on render start, so end-of-buffering is reported only after
     * the first frame: 0 > 5 fails, 6 > 5 passes.
     */
    private static int restartThreshold = 5;
    private int bufferingCount = 0;

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        Log.e("ijkVodMediaPlayer", "what:" + what + " extra:" + extra);
        if (what == bufferingStartCode) {
            playbackState = STATE_PREPARING;
            for (PlayerListener listener : listeners) {
                listener.onStateChanged(playWhenReady,playbackState);
            }
        } else if (bufferingEndCode == what && bufferingCount > restartThreshold) {
            playbackState = STATE_READY;
            for (PlayerListener listener : listeners) {
                listener.onStateChanged(playWhenReady,playbackState);
            }
        } else if (renderStartCode == what) {
            playbackState = STATE_READY;
            Log.e("HoneyVideoView","toString"+this.toString());
            DelayedTaskRunner.postDelayed(this.hashCode(), new Runnable() {
                @Override
                public void run() {
                    for (PlayerListener listener : listeners) {
                        listener.onStateChanged(playWhenReady,playbackState);
                    }
                }
            },100L);
            bufferingCount = restartThreshold + 1;
        } else if (rotationChangedCode == what) {

        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {

    }
}
