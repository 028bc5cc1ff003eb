package com.talvetra.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs tasks on the main thread, each under a tag, so that all pending tasks of one tag can be
 * cancelled together (equal tags count as one).
 */
public class MainThreadExecutor {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final ConcurrentHashMap<Object, Object> tokens = new ConcurrentHashMap<>();

    /** The handler compares tokens by identity, so one token object stands for all equal tags. */
    private static Object token(Object tag) {
        Object token = tokens.get(tag);
        if (token == null) {
            Object fresh = new Object();
            token = tokens.putIfAbsent(tag, fresh);
            if (token == null) {
                token = fresh;
            }
        }
        return token;
    }

    public static void post(Object tag, Runnable task) {
        postDelayed(tag, task, 0);
    }

    public static void postDelayed(Object tag, Runnable task, long delayMillis) {
        handler.postAtTime(task, token(tag), SystemClock.uptimeMillis() + Math.max(0, delayMillis));
    }

    public static void cancelAllRunnables(Object tag) {
        Object token = tokens.get(tag);
        if (token != null) {
            handler.removeCallbacksAndMessages(token);
        }
    }
}
