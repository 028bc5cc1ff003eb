/*
 * Runs GL work on one HandlerThread: process makes the thread and posts the creation of an
 * offscreen GlContext as its first message. requestFrame then posts one draw of one input per
 * request. Messages run in post order, so the context exists before any frame, and release's
 * cleanup runs after every frame already queued. running is volatile because callers change it
 * while the GL thread reads it.
 */
package com.dorviria.pipline;

import android.os.Handler;
import android.os.HandlerThread;

import com.core.glcore.egl.GlContext;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.GLRenderer;

/**
 * An offscreen render loop: one GL thread with its own context drawing the graphs of its inputs.
 * A frame is drawn each time a handler asks for one; the render callback hears of every frame.
 */
public class Pipeline {
    public interface RenderCallback {
        void onDrawFrame();

        void onRenderEnd();
    }

    /**
     * Every input is destroyed together on the GL thread during release.
     */
    private final List<GLRenderer> inputs = new ArrayList<>();
    private HandlerThread thread;
    private Handler handler;
    private GlContext glContext;
    private volatile RenderCallback renderCallback;
    private volatile boolean running;

    public void addInput(GLRenderer input) {
        synchronized (inputs) {
            if (!inputs.contains(input)) {
                inputs.add(input);
            }
        }
    }

    public void removeInput(GLRenderer input) {
        synchronized (inputs) {
            inputs.remove(input);
        }
    }

    public void setRenderCallback(RenderCallback callback) {
        renderCallback = callback;
    }

    public PipelineHandler createHandler(GLRenderer input) {
        addInput(input);
        return new PipelineHandler(this, input);
    }

    /** Starts the GL thread; frames are drawn when a handler asks. */
    public synchronized void process(Object tag) {
        // A second call while running does nothing; after release, the next call makes a new
        // thread and context.
        if (running) {
            return;
        }
        running = true;
        thread = new HandlerThread("pipeline-render");
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                glContext = new GlContext();
                glContext.create();
            }
        });
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Synchronized with process and release, so it never reads the handler while they set or clear
     * it.
     */
    synchronized void requestFrame(final GLRenderer input) {
        if (!running || handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Frames posted before release was called see running false here and skip drawing.
                if (!running) {
                    return;
                }
                if (glContext != null) {
                    glContext.makeCurrent();
                }
                input.onDrawFrame();
                RenderCallback callback = renderCallback;
                if (callback != null && running) {
                    callback.onDrawFrame();
                }
            }
        });
    }

    /** Stops the loop, frees the inputs' GL objects and the context on the GL thread. */
    public synchronized void release() {
        if (!running) {
            return;
        }
        // Cleared at once so later requests are dropped, while the cleanup below runs on the GL
        // thread after the frames already queued.
        running = false;
        final HandlerThread oldThread = thread;
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (inputs) {
                    for (GLRenderer input : inputs) {
                        input.destroy();
                    }
                    inputs.clear();
                }
                if (glContext != null) {
                    glContext.release();
                    glContext = null;
                }
                RenderCallback callback = renderCallback;
                if (callback != null) {
                    callback.onRenderEnd();
                }
                // The thread quits from inside its last message, so nothing posted after the
                // cleanup runs.
                oldThread.quit();
            }
        });
        // Cleared so requestFrame takes no new work and process can make a fresh thread.
        handler = null;
        thread = null;
    }
}
