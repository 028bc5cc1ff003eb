package com.talvetra.framework.utils;

/**
 * Posts a main-thread task after a delay under an owner's tag (usually its hashCode).
 */
public class DelayedTaskRunner {

    public static void postDelayed(int tag, Runnable task, long delayMillis) {
        MainThreadExecutor.postDelayed(tag, task, delayMillis);
    }
}
