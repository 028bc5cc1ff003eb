/*
 * Process-wide singleton that sends Runnables to the Android main looper through one Handler.
 * runOnMain runs a task at once when the caller is already on the main thread and queues it
 * otherwise. The post variants always queue, and the delayed variant waits the given number of
 * milliseconds first. The tag variants reject a null tag or runnable with
 * IllegalArgumentException. removeAll clears everything still pending on this handler.
 */
package com.talvetra.framework.utils.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * It's a wrapper of android's main Handler.
 */
public class MainThreadPoster {
    /**
     * Created eagerly when the class loads, so the Handler exists before any caller asks for it.
     */
    private static MainThreadPoster instance = new MainThreadPoster();
    private Handler handler;
    private MainThreadPoster() {
        // Bound to the main looper no matter which thread first loads the class.
        handler = new Handler(Looper.getMainLooper());
    }

    public static MainThreadPoster getInstance() {
        return instance;
    }

    public void runOnMain(Runnable runnable) {
        try {
            // A null runnable is ignored here without error, unlike post and the tag variants,
            // which throw.
            if (runnable != null) {
                // On the main thread the runnable runs at once and its exceptions reach the caller.
                // Otherwise it is queued and runs outside this try.
                if (Looper.getMainLooper().equals(Looper.myLooper())) {
                    runnable.run();
                } else {
                    handler.post(runnable);
                }
            }
        } catch (Exception e) {
            // exceptions from the runnable are passed on to the caller
            throw e;
        }
    }

    public void post(Runnable runnable) {
        if (runnable == null) {
            throw new IllegalArgumentException("runnable is null");
        }
        getHandler().post(runnable);
    }

    public void postTask(Object tag, Runnable runnable) {
        postWithTag(tag, runnable);
    }

    public void postDelayed(Object tag, Runnable runnable, long delayMill) {
        postWithTagDelayed(tag, runnable, delayMill);
    }

    public void postWithTag(Object tag, Runnable runnable) {
        if (tag == null) {
            throw new IllegalArgumentException("tag is null");
        }
        if (runnable == null) {
            throw new IllegalArgumentException("runnable is null");
        }
        getHandler().post(runnable);
    }

    public void removeAll() {
        // A null token removes every pending callback and message on this handler, delayed ones
        // included, but not work posted through other Handlers on the main looper.
        getHandler().removeCallbacksAndMessages(null);
    }
    public void postWithTagDelayed(Object tag, Runnable runnable, long delayMill) {
        if (tag == null) {
            throw new IllegalArgumentException("tag is null");
        }
        if (runnable == null) {
            throw new IllegalArgumentException("runnable is null");
        }
        // Zero or negative delays are rejected; for immediate posting use post or postWithTag.
        if (delayMill <= 0) {
            throw new IllegalArgumentException("delayMill <= 0");
        }
        getHandler().postDelayed(runnable, delayMill);
    }

    private Handler getHandler() {
        // Double-checked creation: the second test inside the class lock stops two threads from
        // both creating a handler.
        if (handler == null) {
            synchronized (MainThreadPoster.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return handler;
    }
}
