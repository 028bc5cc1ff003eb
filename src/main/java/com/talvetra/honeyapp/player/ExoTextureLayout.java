/*
 * Hosts a TextureView that a shared VideoPlayerManager renders into, and keeps the video scaled to
 * the layout's bounds. attachPlayer adds a fresh TextureViewWrapper, registers this layout with
 * the player and as its listener, and on Lollipop and later reuses a SurfaceTexture the player
 * already holds. detachPlayer undoes this and calls the onReset hook. Size events are recorded on
 * the player and turned into a transform by applyVideoScale. The surfaceTexture, keepTexture and
 * detached fields, set by the texture callbacks and the wrapper's detach, decide in releaseSurface
 * and onSurfaceTextureDestroyed who releases a texture.
 */
package com.talvetra.honeyapp.player;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.talvetra.framework.utils.DisplayUtils;
import com.talvetra.framework.utils.StatusBarUtils;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.foundation.util.ErrorReporter;

public class ExoTextureLayout extends RelativeLayout implements TextureView.SurfaceTextureListener, VideoPlayerManager.PlayerListener, PlaybackControl {

    private SurfaceTexture surfaceTexture;
    protected TextureViewWrapper textureView;
    protected VideoPlayerManager player;
    protected boolean rendered;
    /**
     * Set by resumePlayback once the wrapper has finished its framework detach, and cleared for
     * each new wrapper in attachPlayer; releaseSurface then frees the held texture unless
     * keepTexture is set.
     */
    private boolean detached;
    private boolean detaching;
    /**
     * Returned from onSurfaceTextureDestroyed; under the TextureView listener contract, true lets
     * the view release the texture and false leaves release to the caller. Cleared when a new
     * texture goes to the player, set by releaseSurface while the view is attached.
     */
    private boolean keepTexture;

    protected ScalableType scaleType = ScalableType.CENTER_CROP;

    public ExoTextureLayout(Context context) {
        super(context);
    }

    public ExoTextureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExoTextureLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void attachPlayer(Context context, final VideoPlayerManager exoPlayer) {
        if (!supportsTextureView()) {
            return;
        }
        // If the player already points at this layout it is unbound first, so the binding below
        // starts from a cleared player.
        if (exoPlayer != null && equals(exoPlayer.getTextureLayout())) {
            exoPlayer.clearTextureLayout();
        }
        rendered = false;
        player = exoPlayer;
        textureView = new TextureViewWrapper(context, this);
        detaching = false;
        detached = false;
        // Index 0 puts the texture behind the views subclasses inflate in their constructors,
        // filling the whole layout.
        addView(textureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textureView.setSurfaceTextureListener(this);

        if (exoPlayer != null) {
            try {
                exoPlayer.setTextureLayout(this);

                // Reusing the player's existing texture keeps the current picture instead of
                // waiting for a new surface, and the last recorded video size is applied at once
                // so that picture is scaled.
                if (exoPlayer.getSurfaceTexture() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    textureView.setSurfaceTexture(exoPlayer.getSurfaceTexture());
                    applyPlayerSize(exoPlayer);
                }

            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            }

            exoPlayer.addPlayerListener(this);
        }
    }

    public void detachPlayer() {
        if (textureView != null) {
            removeView(textureView);
            textureView = null;
        }
        onReset();
        if (player != null) {
            player.removePlayerListener(this);
            player = null;
        }
    }

    /**
     * A texture other than the one this view last saw is released at once. The current one is
     * released only after the wrapper has fully detached and keepTexture is false. While still
     * attached, keepTexture is set so onSurfaceTextureDestroyed later returns true. Null is
     * ignored.
     */
    public void releaseSurface(SurfaceTexture surfaceTexture) {
        if (null != surfaceTexture){
            if (this.surfaceTexture != surfaceTexture){
                surfaceTexture.release();
            }else if(detached){
                if (!keepTexture){
                    surfaceTexture.release();
                }
            }else{
                if (!keepTexture) {
                    keepTexture = true;
                }
            }
        }
    }

    public void onReset() {
    }


    /**
     * keepTexture is reset only when a player is attached to take the surface.
     */
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.surfaceTexture = surface;
        if (player != null) {
            player.setSurfaceTexture(surface);
            keepTexture = false;
        }
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        this.surfaceTexture = surface;
    }

    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        this.surfaceTexture = surface;
        return keepTexture;
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void onStateChanged(boolean playWhenReady, int playbackState) {
    }

    public void onError() {

    }

    /**
     * Storing the size on the player lets a later attachPlayer rescale a reused texture through
     * applyPlayerSize before any new size event arrives.
     */
    public void onVideoSizeChanged(int width, int height, int rotationDegree, float pixelWidthHeightRatio) {
        if (player != null) {
            player.setLastVideoWidth(width);
            player.setLastVideoHeight(height);
        }
        applyVideoScale(width, height);
    }

    /**
     * Before the first layout the view measures 0 by 0, so scaling waits for a one-shot global
     * layout listener that removes itself; the removal call is picked by SDK level because only
     * the older name exists below Jelly Bean.
     */
    private void applyPlayerSize(final VideoPlayerManager exoPlayer) {
        if (getWidth() != 0 && getHeight() != 0) {
            applyVideoScale(exoPlayer.getLastVideoWidth(), exoPlayer.getLastVideoHeight());
        } else {
            ViewTreeObserver viewTreeObserver = getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    applyVideoScale(exoPlayer.getLastVideoWidth(), exoPlayer.getLastVideoHeight());

                    ViewTreeObserver obs = getViewTreeObserver();
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeGlobalOnLayoutListener(this);
                    } else {
                        obs.removeOnGlobalLayoutListener(this);
                    }
                }

            });
        }
    }

    /**
     * A zero video or view dimension skips the transform, as do a null matrix and a missing
     * texture view.
     */
    public void applyVideoScale(int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        Size viewSize = new Size(getWidth(), getHeight());
        Size videoSize = new Size(width, height);

        VideoScaleMatrix scaleManager = new VideoScaleMatrix(viewSize, videoSize);
        Matrix matrix = scaleManager.createMatrix(scaleType);

        if (matrix != null && textureView != null) {
            textureView.setTransform(matrix);
        }
    }

    private boolean supportsTextureView() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Brackets the framework detach with pausePlayback and resumePlayback, so the layout's
     * detaching flag is true during surface teardown and detached is true afterwards.
     */
    private static class TextureViewWrapper extends TextureView {

        private PlaybackControl callback;

        public TextureViewWrapper(Context context, PlaybackControl callback) {
            super(context);
            this.callback = callback;
        }

        @Override
        protected void onDetachedFromWindow() {
            callback.pausePlayback();
            super.onDetachedFromWindow();
            callback.resumePlayback();
        }
    }

    @Override
    public void pausePlayback() {
        detaching = true;
    }

    @Override
    public void resumePlayback() {
        detached = true;
    }

    /**
     * Integer percent of the height on screen. With a 200 px top-bar line, screen 1920, tab bar
     * 150 and height 400: top 100 gives (500 - 200) * 100 / 400 = 75; top 1600 on the main tab
     * gives (1770 - 1600) * 100 / 400 = 42, or 80 off it. A view of height 0 returns 100 or 0,
     * since neither crossing test can pass.
     */
    public int getVisiblePercent(boolean isMainTab) {
        int vp = 100;
        int[] location = new int[2];
        getLocationOnScreen(location);
        int top = location[1];
        int bottom = top + this.getHeight();
        // Off-screen tests run first and the top-bar case wins, so a view spanning both lines is
        // measured only against the top bar.
        if (isBelowScreen(top, bottom, isMainTab) || isAboveScreen(top, bottom)) {
            vp = 0;
        } else if (isCoveringTopBar(top, bottom)) {
            vp = (bottom - DisplayUtils.getActionBarHeight(getContext()) - StatusBarUtils.getStatusBarHeight(getContext())) * 100 / this.getHeight();
        } else if (isCrossingBottomLine(top, bottom, isMainTab)) {
            if (isMainTab) {
                vp = (DisplayUtils.getScreenHeight() - DisplayUtils.getDimensionPixelSize(R.dimen.maintabbottomtabbar) - top) * 100 / this.getHeight();
            } else {
                vp = (DisplayUtils.getScreenHeight() - top) * 100 / this.getHeight();
            }
        }
        return vp;
    }

    private boolean isAboveScreen(int top, int bottom) {
        return bottom < DisplayUtils.getActionBarHeight(getContext()) + StatusBarUtils.getStatusBarHeight(getContext());
    }

    private boolean isBelowScreen(int top, int bottom, boolean isMainTab) {
        int screenBottomLine = DisplayUtils.getScreenHeight();
        if (isMainTab) {
            screenBottomLine = DisplayUtils.getScreenHeight() - DisplayUtils.getDimensionPixelSize(R.dimen.maintabbottomtabbar);
        }
        return top > screenBottomLine;
    }

    private boolean isCoveringTopBar(int top, int bottom) {
        int topBarBottomLine = DisplayUtils.getActionBarHeight(getContext()) + StatusBarUtils.getStatusBarHeight(getContext());
        return top < topBarBottomLine && bottom > topBarBottomLine;
    }

    private boolean isCrossingBottomLine(int top, int bottom, boolean isMainTab) {
        int screenBottomLine = DisplayUtils.getScreenHeight();
        if (isMainTab) {
            screenBottomLine = DisplayUtils.getScreenHeight() - DisplayUtils.getDimensionPixelSize(R.dimen.maintabbottomtabbar);
        }
        return bottom > screenBottomLine && top < screenBottomLine;
    }
}
