/*
 * An ImageView that shows a blurred copy of another bitmap, by default a capture of its root view,
 * refreshed over and over while it is attached and visible. A background thread runs blurLoop: it
 * posts a task that grabs a new source and shows the latest result on the UI thread, then passes
 * the grabbed source to Blur.b off the UI thread. The two threads share blurSource, blurredBitmap
 * and captureReady under lock. The loop ends once the view is detached or not visible, and
 * startBlurThread starts it again on attach or setVisibility.
 */
package com.dorviria.surfaceanimation.gui.screen.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import net.qiujuer.genius.graphics.Blur;

/**
 * 对背景进行模糊过滤
 **/
public class BlurBackGroundView extends ImageView {

    private Bitmap blurSource;
    private Bitmap blurredBitmap;
    private final Object lock = new Object();
    /**
     * True when the UI thread has grabbed a source that the blur thread has not yet processed; the
     * blur thread clears it after storing its result.
     */
    private boolean captureReady = false;
    /**
     * volatile because the UI thread writes it and the blur thread reads it as its loop condition.
     */
    private volatile boolean attached = false;

    private final Runnable blurLoop = new Runnable() {
        @Override
        public void run() {
            while (attached && getVisibility() == View.VISIBLE) {

                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            synchronized (BlurBackGroundView.this.lock) {
                                blurSource = bitmapProvider.getBitmap();
                                if (blurredBitmap != null) {

                                    setImageBitmap(blurredBitmap);
                                }
                                captureReady = true;
                            }
                        } catch (Exception e) {
                            Log.e("BlurBackGroundView", "blur faile", e);
                        }
                    }
                });

                Bitmap source;
                synchronized (BlurBackGroundView.this.lock) {
                    source = captureReady ? blurSource : null;
                }
                if (source != null) {
                    long start = System.currentTimeMillis();
                    Bitmap result = Blur.b(source, 50);
                    long l = System.currentTimeMillis() - start;
                    Log.e("BlurBackGroundView", "cost "  +l);
                    synchronized (BlurBackGroundView.this.lock) {
                        blurredBitmap = result;
                        captureReady = false;
                    }
                } else {
                    // With no new source ready, waits 100 ms before posting another capture.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    private Thread blurThread = new Thread(blurLoop);

    /**
     * 自定义获取背景源头的Bitmap，可以自行添加缓存以提升效率
     */
    public interface BitmapProvider {
        Bitmap getBitmap();
    }


    public BlurBackGroundView(Context context) {
        super(context);
        initView();
    }

    public BlurBackGroundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BlurBackGroundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        setScaleType(ScaleType.FIT_CENTER);

        setAlpha(0.95f);

        // attached is still false while the constructor runs, so this call starts nothing; the
        // loop first starts in onAttachedToWindow.
        startBlurThread();


    }
    private void startBlurThread(){
        // Starts the loop only while attached, visible and not already running.
        if (attached&&getVisibility()==VISIBLE&&!blurThread.isAlive()){
            // A Thread can be started only once, so each restart makes a new one around the same
            // blurLoop.
            blurThread = new Thread(blurLoop);
            blurThread.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        startBlurThread();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the flag lets the loop exit at its next check; the thread is not interrupted.
        attached = false;
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Showing the view again restarts the loop if it had ended; hiding it lets the running
        // loop stop at its next check.
        startBlurThread();
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void setBitmapProvider(BitmapProvider provider) {
        this.bitmapProvider = provider;
    }

    /**
     * Field initializers run before the constructor body, so this default is set before initView.
     * The loop calls it on every pass, and each call rebuilds the root view's drawing cache.
     */
    private BitmapProvider bitmapProvider = new BitmapProvider() {

        @Override
        public Bitmap getBitmap() {
            View view = getRootView();
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            return view.getDrawingCache();
        }
    };

}
