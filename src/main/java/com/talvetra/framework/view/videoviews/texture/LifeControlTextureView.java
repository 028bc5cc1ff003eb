/*
 * Wraps a TextureView in a black FrameLayout and passes its surface callbacks on to one outer
 * listener. pause and a surface-destroy callback both detach and drop the current TextureView.
 * resume builds a fresh one when none is present, and each new TextureView gets the same internal
 * listener. resumed and destroying together decide whether a new surface is reported, so the outer
 * listener only hears about surfaces while the view is resumed.
 */
package com.talvetra.framework.view.videoviews.texture;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talvetra.framework.view.PauseMarker;
import com.talvetra.framework.view.ResumeMarker;
import com.talvetra.mdlog.MDLog;

public class LifeControlTextureView extends FrameLayout {

    protected TextureView textureView;
    protected LayoutParams layoutParams;
    protected boolean destroying = false;
    protected TextureView.SurfaceTextureListener surfaceTextureListener;
    /**
     * Starts true, so a surface that becomes available before any pause is reported.
     */
    protected boolean resumed = true;

    public LifeControlTextureView(@NonNull Context context) {
        super(context);
        initTextureView();
    }

    public LifeControlTextureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTextureView();
    }

    public LifeControlTextureView(@NonNull Context context, @Nullable AttributeSet attrs,
                                  @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTextureView();
    }

    /**
     * 设置TextureView的变换矩阵
     */
    public void setTransform(Matrix matrix){
       textureView.setTransform(matrix);
    }

    /**
     * 判断当前surface是否可用
     */
    public boolean isTextureAvailable(){
        // Returns false while no TextureView exists, such as after pause or a destroy callback.
        return textureView == null ? false : textureView.isAvailable();
    }

    public TextureView getTextureView(){
        return textureView;
    }

    @TargetApi(21)
    public LifeControlTextureView(Context context, AttributeSet attrs, int defStyleAttr,
	    int defStyleRes) {
	super(context, attrs, defStyleAttr, defStyleRes);
        initTextureView();
    }

    private void initTextureView() {
        setBackgroundColor(Color.BLACK);
        // Each call creates and adds a new MATCH_PARENT TextureView, so it runs from every
        // constructor and again from resume.
        textureView = new TextureView(getContext());
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(textureView, layoutParams);

        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                MDLog.i("surfaceTextureLog","onSurfaceTextureAvailable width = %d, height = %d", width, height);
                // New surfaces are withheld while paused or while a teardown is pending.
                if (resumed && !destroying && surfaceTextureListener != null) {
                    surfaceTextureListener.onSurfaceTextureAvailable(surface, width, height);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                MDLog.i("surfaceTextureLog","onSurfaceTextureSizeChanged width = %d, height = %d", width, height);
                if (surfaceTextureListener != null) {
                    surfaceTextureListener.onSurfaceTextureSizeChanged(surface, width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                MDLog.i("surfaceTextureLog", "onSurfaceTextureDestroyed ");
                boolean result;
                // Handles only the first destroy for the current TextureView. The result defaults
                // to true, which tells TextureView to release the SurfaceTexture when no outer
                // listener answers.
                if(textureView != null && !destroying){                    
                    destroying = true;
                    result = true;
                    if (surfaceTextureListener != null) {
                        result = surfaceTextureListener.onSurfaceTextureDestroyed(surface);
                    }
                    final TextureView tempTextureView = textureView;
                    tempTextureView.setSurfaceTextureListener(null);
                    textureView = null;
                    // The view is removed on a later message rather than inside its own callback,
                    // and destroying stays true until then.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            removeView(tempTextureView);
                            destroying = false;
                        }
                    });
                }else{
                    result = surfaceTextureListener.onSurfaceTextureDestroyed(surface);
                }
                return result;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                if (surfaceTextureListener != null) {
                    surfaceTextureListener.onSurfaceTextureUpdated(surface);
                }
            }
        });
    }

    /**
     * Read at callback time, so the listener also serves every TextureView created later by
     * resume.
     */
    public void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        surfaceTextureListener = listener;
    }

    public SurfaceTexture getSurfaceTexture(
    ) {
        return textureView.getSurfaceTexture();
    }

    public Bitmap getBitmap(){
        return textureView == null ? null : textureView.getBitmap();
    }

    public Bitmap getBitmap(int width, int height){
        return textureView == null ? null : textureView.getBitmap(width, height);
    }
    @ResumeMarker
    public void resume(){
        resumed = true;
        // Also rebuilds when a destroy-time removal is still pending, clearing destroying at once.
        if(textureView == null || destroying){
            initTextureView();
            destroying = false;
        }
    }
    @PauseMarker
    public void pause(){
        resumed = false;        
        // Removes the TextureView at once and unhooks its listener, so callbacks from it no longer
        // reach the outer listener.
        if(!destroying && textureView!=null){
            final TextureView tempTextureView = textureView;
            removeView(tempTextureView);
            textureView = null;
            tempTextureView.setSurfaceTextureListener(null);
            post(new Runnable() {
                @Override
                public void run() {
                    destroying = false;
                }
            });
        }
    }

    public void removeTextureView() {
        // The field keeps its reference, so resume will not create a replacement while it is still
        // set.
        removeView(textureView);
    }

}
