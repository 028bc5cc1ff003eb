/*
 * Renders video frames from a SurfaceTexture through a FrameRenderer, drawing to up to three GL
 * contexts. These are renderContext, which shares shareContext, previewContext, a window surface
 * on outputSurface, and encodeContext, an encoder surface on previewSurface. The RenderThread
 * callbacks create and release them: onStart makes renderContext, onPrepare and onPause create and
 * release previewContext, onResume and onFlush do the same for encodeContext, and onStop releases
 * all three. Each new frame is paced against audioPts and the wall clock, and frames are dropped
 * while video lags audio.
 */
package com.talvetra.moment.mediautils;

import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.Surface;

import com.core.glcore.egl.GlContext;
import com.core.glcore.util.DebugLog;
import com.talvetra.moment.model.Frame;
import com.talvetra.moment.render.FrameRenderer;

import javax.microedition.khronos.egl.EGLContext;

public class VideoPipeline extends MediaPipeline {
    private GlContext renderContext;
    private GlContext previewContext;
    private GlContext encodeContext;
    private FrameRenderer renderer;
    private Surface outputSurface, previewSurface;
    private SpeedControl effectProcessor;
    private Object surfaceLock = new Object();
    /**
     * Reported negated, as -404, from every error path.
     */
    private int errorCode = 404;
    /**
     * Wall-clock and media-time anchors for pacing; 0 or -1 means unset, and the next render
     * re-anchors them.
     */
    private long lastSysTime = 0l;
    private long lastVideoPts = -1;
    /**
     * Drop rate chosen in the wait loop: 0 draws every frame, 0.5 drops one in three, 1 drops one
     * in two, and 3 drops three in four.
     */
    private float speed = 0;
    private float frameCarry = 0;
    /**
     * Lets another thread break the wait loop; each render clears it before drawing.
     */
    private volatile boolean stopRequested = false;
    /**
     * Pts of the last frame handled, so a frame whose lastPts is unchanged is not drawn twice.
     */
    private long lastRenderedPts = -1;
    private EGLContext eglContext = null;

    public void setOutputSurface(Surface s) {
        synchronized (surfaceLock) {
            outputSurface = s;
        }
    }

    public void setPreviewSurface(Surface s) {
        synchronized (surfaceLock) {
            previewSurface = s;
        }
    }

    public void setRenderer(FrameRenderer r) {
        synchronized (surfaceLock) {
            renderer = r;
        }
    }

    /**
     * Once a processor is held, later calls leave it in place.
     */
    public void setEffectProcessor(SpeedControl e) {
        if (effectProcessor == null) {
            effectProcessor = e;
        }
    }

    /**
     * Creates the render context once, sharing shareContext's EGL context, which must therefore be
     * set first, and then prepares the renderer.
     */
    @Override
    public void onStart() {
        try {
            if (renderContext == null) {
                renderContext = new GlContext();
                renderContext.createContext(shareContext.eglContext);
            }
            if (renderer != null) {
                renderer.prepare(null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onError(-errorCode, 0, null);
            }
        }
    }

    /**
     * Releases the renderer, then the encoder, window and render contexts in that order. Each is
     * nulled, so onStart and the other callbacks can create it again.
     */
    @Override
    public void onStop() {
        try {
            if (renderer != null) {
                renderer.release();
            }
            if (encodeContext != null) {
                encodeContext.release();
                encodeContext = null;
            }
            if (previewContext != null) {
                previewContext.release();
                previewContext = null;
            }
            if (renderContext != null) {
                renderContext.release();
                renderContext = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onError(-errorCode, 0, null);
            }
        }
    }

    /**
     * Creates the window context on outputSurface only once, and only after onStart has made
     * renderContext.
     */
    @Override
    public void onPrepare() {
        synchronized (surfaceLock) {
            if (outputSurface != null && previewContext == null) {
                if (renderContext != null) {
                    previewContext = new GlContext();
                    try {
                        previewContext.createWindowSurface(renderContext.eglContext, outputSurface);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (errorListener != null) {
                            errorListener.onError(-errorCode, 0, null);
                        }
                    }
                }
            }
        }

    }

    /**
     * Releases only the window context; onPrepare recreates it while outputSurface is set.
     */
    @Override
    public void onPause() {
        try {
            if (previewContext != null) {
                previewContext.release();
                previewContext = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onError(-errorCode, 0, null);
            }
        }
    }

    /**
     * Creates the encoder context on previewSurface once, when both previewSurface and
     * renderContext exist.
     */
    @Override
    public void onResume() {
        synchronized (surfaceLock) {
            if (previewSurface != null && renderContext != null) {
                if (encodeContext == null) {
                    encodeContext = new GlContext();
                    try {
                        encodeContext.createEncoderSurface(renderContext.eglContext, previewSurface);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (errorListener != null) {
                            errorListener.onError(-errorCode, 0, null);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFlush() {
        try {
            if (encodeContext != null) {
                encodeContext.release();
                encodeContext = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onError(-errorCode, 0, null);
            }
        }
    }

    @Override
    public void onFrame() {
        renderCurrentFrame();
    }

    // returns true when the accumulated lag says the preview frame is dropped
    boolean shouldRenderFrame() {
        boolean ret = false;
        // With speed 0.5, carry goes 0, 0.5 and 1.0 over two drawn frames; the third call finds it
        // at 1, resets it to 0 and reports a drop.
        if (frameCarry < 1) {
            frameCarry += speed;
        } else {
            frameCarry -= 1;
            if (frameCarry < 1)
                frameCarry = 0;
            ret = true;
        }
        return ret;
    }

    /**
     * Draws the frame for lastPts once per new pts. With an effect processor, the frame is drawn
     * repeatCount times at earlier pts: for repeatCount 3 it draws at pts-3D, pts-2D and pts-D,
     * where D is the frame duration. A count of 0 draws once at pts, and a negative count skips
     * the frame.
     */
    private void renderCurrentFrame() {
        if (lastRenderedPts != lastPts) {
            lastRenderedPts = lastPts;
            long pts = lastPts;
            int repeatCount = 0;
            if (effectProcessor != null) {
                effectProcessor.processFrame(null, 0, lastPts);
                repeatCount = effectProcessor.getRepeatCount();
                pts = effectProcessor.getAccumulatedPts();
                if (repeatCount < 0)
                    return;
            }
            // Anchors media time and wall time on the first frame after a reset.
            if (lastVideoPts < 0) {
                lastVideoPts = pts;
            }
            if (lastSysTime <= 0)
                lastSysTime = SystemClock.uptimeMillis();
            long startPts;
            try {
                stopRequested = false;
                do {
                    videoPts = pts - repeatCount * SpeedControl.FRAME_DURATION_US;
                    if (ptsListener != null) {
                        ptsListener.onPts(videoPts);
                    }
                    DebugLog.log("render time", "mCurVideoPlayingPts" + videoPts + " mCurAudioPlayingPts" + audioPts + "repeatCount" + repeatCount);
                    if (previewContext != null) {
                        startPts = SystemClock.uptimeMillis();
                        long d1;
                        long d2;
                        // wait until the frame is due (at most 80 ms); video lagging behind audio raises the drop rate
                        do {
                            d1 = SystemClock.uptimeMillis() - lastSysTime;
                            d2 = (videoPts - lastVideoPts) / 1000;
                            // When media time runs more than a second ahead of elapsed wall time,
                            // both anchors go to -1, so the next frame re-anchors them.
                            if (d2 - d1 > 1000) {
                                lastSysTime = lastVideoPts = -1;
                            }
                            if (SystemClock.uptimeMillis() - startPts >= 80) break;
                            // Speed tiers by how far video trails audio: over 400 ms gives 3, over
                            // 300 ms gives 1, and over 200 ms gives 0.5 and stops waiting at once.
                            // Within 50 ms, or ahead, gives 0, and 50 to 200 ms behind leaves the
                            // speed unchanged.
                            long videoDelay = videoPts - audioPts;
                            if (videoDelay < -400000) {
                                speed = 3;
                            } else if (videoDelay < -300000) {
                                speed = 1;
                            } else if (videoDelay < -200000) {
                                speed = 0.5f;
                                break;
                            } else if (videoDelay >= -50000) {
                                speed = 0;
                            }
                        } while ((d1 < d2 || videoPts - audioPts > 50000) && !stopRequested);
                        // The frame is drawn and swapped on the window context only when the drop
                        // counter does not call for a drop.
                        if (!shouldRenderFrame()) {
                            previewContext.makeCurrent();
                            renderer.drawFrame(0);
                            previewContext.swapBuffers();
                        }
                    } else {
                        // Without a window context, the frame is drawn into the render context
                        // with no pacing or swap; with no render context, the loop ends and the
                        // encoder is skipped too.
                        if (renderContext == null)
                            break;
                        renderContext.makeCurrent();
                        renderer.drawFrame(0);
                    }
                    // The encoder gets every repeat of the frame, including those dropped from the
                    // window.
                    if (encodeContext != null) {
                        encodeContext.makeCurrent();
                        renderer.drawEncodeFrame();
                        encodeContext.swapBuffers();
                    }
                } while (--repeatCount > 0);
            } catch (Exception e) {
                e.printStackTrace();
                if (errorListener != null) {
                    errorListener.onError(-errorCode, 0, null);
                }
            }
        }
    }

    /**
     * Sets stopRequested to end any wait loop in progress. It clears the anchors and
     * lastRenderedPts, so the next frame re-anchors and is drawn even at the same pts.
     */
    @Override
    public void resetState() {
        lastVideoPts = -1;
        lastSysTime = 0;
        renderState = 0;
        stopRequested = true;
        videoPts = 0;
        audioPts = 0;
        lastRenderedPts = -1;
        super.resetState();
    }

    /**
     * Latches the new image into textureId on the render context; a pending frame is drawn before
     * the base class clears the pending flags.
     */
    @Override
    public void onSurfaceReady(SurfaceTexture st){
        try {
            if (renderContext != null) {
                renderContext.makeCurrent();
                st.updateTexImage();
                renderer.updateTexture(st, textureId);
            }
            if (renderState == 0) {
                super.onSurfaceReady(st);
            } else {
                renderCurrentFrame();
                super.onSurfaceReady(st);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onError(-errorCode, 0, null);
            }
        }
    }

    @Override
    public void onFrameOutput() {
        if (previewContext != null) {
        }
    }

    /**
     * Uses rotation 0, while onVideoSize passes the stored rotation.
     */
    @Override
    public void onSizeChanged(Frame frame, Frame preview) {
        renderer.setFrameSize(frame, false, 0);
    }


    @Override
    protected void onVideoSize(int width, int height, int pixfmt) {
        renderer.setFrameSize(new Frame(width, height), false, rotation);
        super.onVideoSize(width, height, pixfmt);
    }

    /**
     * Hands the filter set through setFilter to the renderer when the seek callback runs.
     */
    @Override
    public void onSeek() {
        if (renderer != null) {
            renderer.setFilter(filter);
        }
    }

    /**
     * Affects only a render already under way, since renderCurrentFrame clears the flag when it
     * starts.
     */
    public void requestStop() {
        stopRequested = true;
    }

    public void resetTiming() {
        lastVideoPts = -1;
        lastSysTime = 0;
    }
    
    /**
     * The flag is set before the base release stops the thread, so a render spinning in its wait
     * loop can leave it.
     */
    @Override
    public void release() {
        stopRequested = true;
        super.release();
    }
}
