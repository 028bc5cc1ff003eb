/*
 * Extends AnimationView with one captured effect and an offscreen bitmap the size of the view.
 * After a layout in which the view is not zero in both dimensions, a delayed task creates that
 * bitmap and its canvas once and, if startImmediately was set, starts the effect. getCaptureBitmap
 * marks a capture as pending, stops the effect and returns the bitmap at once. The next
 * drawScreens call then clears the bitmap and draws the effect's latest render data into it.
 * setCapturedEffect must run before startEffect, stopEffect or any capture.
 */
package com.dorviria.surfaceanimation.gui.screen.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.dorviria.surfaceanimation.gui.AnimationView;

public class PagerSupportSurfaceView extends AnimationView {
    private Bitmap bitmap;
    private Canvas canvas;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private Screen effect;

    private boolean capturePending = false;

    private int viewWidth = 0;
    private int viewHeight = 0;

    private boolean startImmediately = false;

    public PagerSupportSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerSupportSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImediaStart(boolean isStart){
        startImmediately = isStart;
    }

    @Override
    protected void init(final Context context, AttributeSet attrs) {
        super.init(context, attrs);

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The size is read 300 ms after each layout callback; the task returns early while
                // both dimensions are zero or once the bitmap exists, so the bitmap is made at
                // most once.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewWidth = getWidth();
                        viewHeight = getHeight();
                        if((viewWidth==0 && viewHeight==0) || null != bitmap){
                            return;
                        }
                        // Removing the listener stops later layouts from posting this task again.
                        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                        if (null == bitmap) {
                            bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                            canvas = new Canvas(bitmap);
                        }
                        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                        if(startImmediately){
                            startEffect();
                        }
                    }
                },300);
            }
        };

        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void hasScreens() {
        //do nothing
    }

    public void setCapturedEffect(Screen e) {
        this.effect = e;
    }

    public void startEffect() {
        this.reorderToFront();
        this.resume();

        this.setShowEnd(true);
        this.setInited(true);
        effect.start();
        addScreen(effect.getClass().getName(), effect);
    }

    @Override
    protected void drawScreens(Canvas c) {
        super.drawScreens(c);
        if (capturePending && null != canvas) {
            // CLEAR with a transparent color wipes the previous capture before the effect's data
            // is drawn.
            canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
            if(null != effect) {
                //从Map中取数据
                try {
                    // Render data is looked up by the effect's key; if none is stored the bitmap
                    // stays cleared, and any exception while drawing is caught so the flag below
                    // is still reset.
                    DataHolder dataHolder = renderDataMap.get(effect.getKey());
                    if (dataHolder != null) {
                        effect.renderData(canvas, dataHolder);
                    }
                } catch (Exception e) {
                }
            }
            capturePending = false;
        }

    }

    public Bitmap getCaptureBitmap() {
        capturePending = true;
        if(effect == null){
            return null;
        }
        stopEffect();
        // The returned bitmap is filled only when drawScreens next runs with the capture flag set.
        return bitmap;
    }

    @Override
    public void resume() {
        super.resume();
    }

    public void release() {
        destroy();
        // After release the bitmap is recycled and the canvas detached, so neither may be drawn to
        // again.
        if (null != bitmap) bitmap.recycle();
        if (null != canvas) canvas.setBitmap(null);
    }

    public void stopEffect() {
       effect.stop();
    }
}
