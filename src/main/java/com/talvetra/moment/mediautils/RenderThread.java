/*
 * Runs all listener callbacks on one HandlerThread. Each request method posts a Runnable that
 * calls the matching listener methods, so callbacks run one at a time and in posting order.
 * Requests are dropped silently when the thread has not been started or no listener is set. start
 * must come before any request; requestStop queues onStop behind the tasks already waiting and
 * then detaches, so a later start makes a fresh thread.
 */
package com.talvetra.moment.mediautils;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;

import com.talvetra.moment.model.Frame;

import java.nio.ByteBuffer;

/**
 * The render thread of a media pipeline: every request is queued and handed to the listener on
 * this thread, in order. Decoded frames arrive as a surface texture (video) or a buffer (audio
 * only).
 */
public class RenderThread {
    public interface RenderListener {
        void onStart();

        void onStop();

        void onPrepare();

        void onPause();

        void onResume();

        void onFlush();

        void onSeek();

        void onFrame();

        void onSizeChanged(Frame frame, Frame preview);

        void onSurfaceReady(SurfaceTexture texture);

        void onFrameOutput();
    }

    private HandlerThread thread;
    private Handler handler;
    /**
     * Volatile because it is set from any thread; each posted task reads the listener when it
     * runs, not when it was posted.
     */
    private volatile RenderListener listener;

    public void setListener(RenderListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        // A second start while a thread exists does nothing.
        if (thread != null) {
            return;
        }
        thread = new HandlerThread("media-render");
        thread.start();
        handler = new Handler(thread.getLooper());
        // onStart is the first task queued, but only if a listener is already set.
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
    }

    /**
     * Synchronized with start and requestStop so a post never sees a half-set or just-cleared
     * handler.
     */
    private synchronized void post(Runnable task) {
        if (handler != null && listener != null) {
            handler.post(task);
        }
    }

    public void requestPrepare() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPrepare();
            }
        });
    }

    public void requestPause() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPause();
            }
        });
    }

    public void requestResume() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onResume();
            }
        });
    }

    public void requestFlush() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFlush();
            }
        });
    }

    public void requestSeek() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSeek();
            }
        });
    }

    public void requestFrameUpdate() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFrame();
            }
        });
    }

    public void setImageSizes(final Frame frame, final Frame preview) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSizeChanged(frame, preview);
            }
        });
    }

    /** A decoded video frame waits in the texture: the listener takes it and draws. */
    public void setSurfaceFrame(final SurfaceTexture texture) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSurfaceReady(texture);
                listener.onFrameOutput();
            }
        });
    }

    /** Audio without video: the frame is drawn at the audio's time. */
    public void setBufferFrame(ByteBuffer buffer, int size, long pts) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFrame();
                listener.onFrameOutput();
            }
        });
    }

    /** Stops after the queued requests: the listener's onStop runs last on the thread. */
    public synchronized void requestStop() {
        if (handler == null) {
            return;
        }
        // The thread and listener are captured now, so the stop task quits this thread and calls
        // this listener even if start or setListener run again meanwhile.
        final HandlerThread old = thread;
        final RenderListener l = listener;
        // Posted directly rather than through post, so it is queued even when no listener is set.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onStop();
                }
                old.quit();
            }
        });
        // Clearing these makes later requests drop until start builds a new thread.
        handler = null;
        thread = null;
    }
}
