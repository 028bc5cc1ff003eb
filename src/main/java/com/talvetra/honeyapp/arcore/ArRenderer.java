/*
 * GL renderer for AR frames. postFrame stores the next task, detection info and ARCore session
 * under frameLock, then notifies threads waiting on that lock. renderFrame runs the pending task
 * and decides whether the frame counts as skipped for rate limiting. It then draws through the
 * pipeline, using the AR path when the pipeline is an ArFilterPipeline, encodes frames that were
 * not skipped, and reports timings and a measured fps back to the pipeline.
 */
package com.talvetra.honeyapp.arcore;

import android.util.Log;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.dorviria.pipline.GlRender;
import com.welnotec.MMCVInfo;

public class ArRenderer extends GlRender {

    /**
     * The session used for the next draw. Each postFrame replaces it, and it may be null, in which
     * case drawFrame skips the AR update.
     */
    protected Session arSession;

    /**
     * Does nothing once released. uiRunnable runs synchronously on the calling thread while
     * frameLock is held. renderRunnable replaces any earlier task that has not run yet.
     */
    public void postFrame(MMCVInfo info, Session arSession, Frame arFrame, Runnable renderRunnable, Runnable uiRunnable) {
        if (!released) {
            synchronized (frameLock) {
                pendingTask = renderRunnable;
                if (uiRunnable != null) {
                    uiRunnable.run();
                }
                mmcvInfo = info;
                this.arSession = arSession;
                frameAvailable = true;
                frameLock.notifyAll();
            }
        }
    }

    public void postFrameFromSession(Session arSession, Frame arFrame) {
        postFrame(null, arSession, arFrame, null, null);
    }

    @Override
    protected void renderFrame() {

        try {

            long onDrawFrameTime = System.currentTimeMillis();

            // The pending task runs once, before drawing, and is then cleared so the next frame
            // does not repeat it.
            if (pendingTask != null) {
                pendingTask.run();
                pendingTask = null;
            }

            // Rate limiting applies only when maxFps is below 30. For example, maxFps 15 gives a
            // budget of 1000/15 = 66 ms, so a frame 40 ms after the last one is marked skipped. A
            // skipped frame is still drawn, but it is not encoded and does not advance
            // lastFrameTime or frameCount.
            if (onDrawFrameTime - lastFrameTime < 1000 / maxFps && maxFps < 30) {
                // skip drawframe
                skipFrame = true;
            } else {
                lastFrameTime = System.currentTimeMillis();
                skipFrame = false;
                frameCount++;
            }

            if (this.glContext != null && surface != null) {

                boolean bChangeSize = false;
                int h = this.glContext.getHeight();
                int w = this.glContext.getWidth();
                // A size change is reported only once a previous size is known; the first frame
                // just records the size. afterSizeChanged is called only after this frame has been
                // drawn and swapped.
                if (w != surfaceWidth || h != surfaceHeight) {
                    if (surfaceWidth > 0) {
                        pipeline.changeSize(w, h);
                        bChangeSize = true;
                    }
                }

                surfaceWidth = w;
                surfaceHeight = h;

                if (renderName.contains("TextureInput")) {
                    Log.e("TextureInput", ">>>>>>>>>> " + pipeline);
                }

                if (pipeline != null) {
                    // The GL context has to be current on this thread before any filter draws, and
                    // swapBuffers presents the result afterwards.
                    this.glContext.makeCurrent();
                    if (renderName.contains("TextureInput")) {
                        Log.e("TextureInput", ">>>>>>>>>> " + "onDrawFrame22222222");
                    }
                    if (pipeline instanceof ArFilterPipeline) {
                        ((ArFilterPipeline) pipeline).drawFrame(this.glContext, this, mmcvInfo, arSession);
                    } else {
                        pipeline.drawFilters(this.glContext, this, mmcvInfo);
                    }
                    this.glContext.swapBuffers();
                }

                if (bChangeSize) {
                    pipeline.afterSizeChanged();
                }
            }

            long displayTime = System.currentTimeMillis();

            if (pipeline != null && encoding && !skipFrame) {
                pipeline.encodeFrame(this, mmcvInfo);
            }

            long codecTime = System.currentTimeMillis();

            // frameCount counts only frames that were not skipped, and onFirstFrame is called
            // whenever it equals 1.
            if (frameCount == 1) {
                pipeline.onFirstFrame();
            }

            long readFrameTime = System.currentTimeMillis();

            // measure the average frame interval and derive the fps
            statFrameCount++;
            // The first three frames of each round are not measured. From the fourth frame on, the
            // time since the previous frame is summed. On the 21st frame the average of those 18
            // intervals gives the fps, then every counter resets. For example, an average of
            // 33,333 µs gives 1,000,000/33,333 + 1 = 31 fps and frameInterval = 1000/31 = 32 ms.
            currentTimeUs = System.nanoTime() / 1000;
            if (statFrameCount > 3) {
                intervalSum += (int) (currentTimeUs - lastTimeUs);
                intervalCount++;
            }

            if (statFrameCount > 20) {
                long avgInterval = intervalSum / intervalCount;
                if (avgInterval > 0) {
                    fps = (int) ((1000000 / avgInterval) + 1);
                }
                if (fps > 0) {
                    frameInterval = 1000 / fps;
                }
                intervalCount = 0;
                lastTimeUs = 0;
                currentTimeUs = 0;
                intervalSum = 0;
                statFrameCount = 0;
            }
            lastTimeUs = currentTimeUs;

            if (pipeline != null) {
                // Reports the fps and two durations in ms: the whole frame from its start through
                // encoding, and the encoding step alone.
                pipeline.onRenderStats((GlRender) this, fps, (int) (readFrameTime - onDrawFrameTime), (int) (codecTime - displayTime), statsInfo);
            }


        } catch (Throwable throwable) {
            // On any error this posts an empty frame, which clears the stored session, info and
            // pending task and sets frameAvailable again; the error is then printed.
            postFrameFromSession(null, null);
            throwable.printStackTrace();
        }
    }

}
