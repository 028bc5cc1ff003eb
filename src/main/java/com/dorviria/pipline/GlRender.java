/*
 * One thread per render waits on frameLock until a frame is posted, a task is queued, the surface
 * changes or release is called. It then rebuilds its GL context if needed, runs the queued tasks
 * and draws one frame through FilterPipeline. postFrame, runOnRender, setSurface and release all
 * notify that lock, so any of them wakes the thread. Draw and encode times and the frame rate are
 * measured per frame and reported to the pipeline. When the loop ends, the pipeline destroys the
 * queued filters on this thread, and then the context is released.
 */
package com.dorviria.pipline;

import com.core.glcore.egl.GlContext;
import com.welnotec.MMCVInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The render thread of one graph: it owns a GL context on the output surface (or offscreen), waits
 * for a frame to be posted, and draws it through its pipeline. Tasks can be run on the thread.
 */
public class GlRender implements Runnable {
    protected GlContext glContext;
    protected FilterPipeline pipeline;
    protected Object surface;
    protected int surfaceWidth;
    protected int surfaceHeight;
    /**
     * Guards frameAvailable, surface, surfaceChanged, mmcvInfo and tasks between callers and the
     * render thread.
     */
    protected final Object frameLock = new Object();
    protected boolean frameAvailable;
    protected volatile boolean released;
    protected volatile boolean encoding;
    protected MMCVInfo mmcvInfo;
    protected Runnable pendingTask;
    protected long lastFrameTime;
    protected int maxFps = 30;
    protected boolean skipFrame;
    protected int frameCount;
    protected int statFrameCount;
    protected long currentTimeUs;
    protected long lastTimeUs;
    protected long intervalSum;
    protected int intervalCount;
    protected int fps;
    protected int frameInterval = 33;
    protected int statsInfo;
    protected String renderName = getClass().getSimpleName();
    private String renderKey;
    private Object tag;
    private Thread thread;
    private boolean surfaceChanged;
    private final List<Runnable> tasks = new ArrayList<>();

    public String getRenderKey() {
        return renderKey;
    }

    public void setRenderKey(String key) {
        renderKey = key;
    }

    /** The key the pipeline knows this render by. */
    public String getTag() {
        // With no tag set, this is the render key.
        return tag != null ? tag.toString() : renderKey;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setRenderName(String name) {
        renderName = name == null ? "" : name;
    }

    public void setPipeline(FilterPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public FilterPipeline getPipeline() {
        return pipeline;
    }

    public void setMaxFps(int maxFps) {
        // Zero or negative falls back to 30.
        this.maxFps = maxFps <= 0 ? 30 : maxFps;
    }

    public int getFps() {
        return fps;
    }

    public void setEncoding(boolean encoding) {
        this.encoding = encoding;
    }

    public boolean isEncoding() {
        return encoding;
    }

    /** Draws into this surface from the next frame on (null: offscreen). */
    public void setSurface(Object surface) {
        synchronized (frameLock) {
            // The thread rebuilds its context on the next wake-up instead of here, because the GL
            // context belongs to the render thread.
            this.surface = surface;
            surfaceChanged = true;
            frameLock.notifyAll();
        }
    }

    public synchronized void start() {
        // Synchronized and guarded, so a render gets at most one thread, and none after release.
        if (thread == null && !released) {
            thread = new Thread(this, "GlRender-" + renderName);
            thread.start();
        }
    }

    public boolean isStarted() {
        return thread != null;
    }

    /** Marks a frame ready with its face data; the render thread draws it. */
    public void postFrame(MMCVInfo info) {
        synchronized (frameLock) {
            // Posting twice before the thread wakes draws one frame with the later face data.
            mmcvInfo = info;
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    public void requestRender() {
        // Redraws with the face data posted last.
        postFrame(mmcvInfo);
    }

    /** Runs the task on the render thread before the next frame. */
    public void runOnRender(Runnable task) {
        synchronized (frameLock) {
            // frameAvailable is set too, so a frame is drawn right after the queued task runs.
            tasks.add(task);
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    /**
     * The timed wait only rechecks the flags; a timeout with nothing pending does not draw.
     */
    @Override
    public void run() {
        while (!released) {
            List<Runnable> due;
            boolean rebuild;
            synchronized (frameLock) {
                while (!frameAvailable && !released && !surfaceChanged) {
                    try {
                        frameLock.wait(frameInterval > 0 ? frameInterval : 33);
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop the same way release does.
                        released = true;
                    }
                }
                frameAvailable = false;
                rebuild = surfaceChanged;
                surfaceChanged = false;
                due = new ArrayList<>(tasks);
                tasks.clear();
            }
            // Checked after the lock is left, so a release during the wait skips the queued tasks
            // and the frame.
            if (released) {
                break;
            }
            // The first pass and every surface change build a new context before the tasks run, so
            // the tasks see the new context.
            if (rebuild || glContext == null) {
                createContext();
            }
            for (Runnable task : due) {
                task.run();
            }
            renderFrame();
        }
        // The pipeline is told before the context is released, so the filters it destroys still
        // have their GL context.
        if (pipeline != null) {
            pipeline.onRenderReleased(this);
        }
        if (glContext != null) {
            glContext.release();
            glContext = null;
        }
    }

    private void createContext() {
        // The old context is released first; with no surface the new one is made offscreen.
        if (glContext != null) {
            glContext.release();
        }
        glContext = new GlContext();
        if (surface != null) {
            glContext.createWindowSurface(null, surface);
        } else {
            glContext.create();
        }
    }

    /** Draws one frame of the pipeline into the surface, and encodes it while recording. */
    protected void renderFrame() {
        if (pipeline == null || glContext == null) {
            return;
        }
        long start = System.currentTimeMillis();
        int w = glContext.getWidth();
        int h = glContext.getHeight();
        // The first frame, with surfaceWidth still 0, never counts as a change; for example
        // 720x1280 then 1280x720 calls changeSize(1280, 720) before drawing and afterSizeChanged
        // after the swap.
        boolean changed = surfaceWidth > 0 && (w != surfaceWidth || h != surfaceHeight);
        if (changed) {
            pipeline.changeSize(w, h);
        }
        surfaceWidth = w;
        surfaceHeight = h;
        glContext.makeCurrent();
        pipeline.drawFilters(glContext, this, mmcvInfo);
        glContext.swapBuffers();
        if (changed) {
            pipeline.afterSizeChanged();
        }
        long drawn = System.currentTimeMillis();
        // Encoding runs after swapBuffers, so the frame is on screen before the recorders get it.
        if (encoding) {
            pipeline.encodeFrame(this, mmcvInfo);
        }
        frameCount++;
        if (frameCount == 1) {
            pipeline.onFirstFrame();
        }
        long now = System.currentTimeMillis();
        if (lastFrameTime > 0 && now > lastFrameTime) {
            // The rate comes from the gap to the previous frame, in whole frames: 40 ms gives 25
            // and 33 ms gives 30; a gap of 0 ms keeps the old value.
            fps = (int) (1000 / (now - lastFrameTime));
        }
        lastFrameTime = now;
        // renderUse is the draw-plus-swap time, codecUse the encode time, and statsInfo goes as
        // the last value.
        pipeline.onRenderStats(this, fps, (int) (drawn - start), (int) (now - drawn), statsInfo);
    }

    public void release() {
        synchronized (frameLock) {
            released = true;
            frameLock.notifyAll();
        }
        Thread t;
        synchronized (this) {
            t = thread;
        }
        // With no thread the context is freed here; otherwise the thread frees it after its loop
        // ends.
        if (t == null && glContext != null) {
            glContext.release();
            glContext = null;
        }
    }

    public boolean isReleased() {
        return released;
    }
}
