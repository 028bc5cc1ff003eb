package com.talvetra.framework.utils;

/**
 * Posts main-thread tasks under an owner's tag (usually its hashCode) and cancels them together.
 */
public class TaggedTaskRunner {

    public static void post(int tag, Runnable task) {
        MainThreadExecutor.post(tag, task);
    }

    public static void cancelAll(int tag) {
        MainThreadExecutor.cancelAllRunnables(tag);
    }
}
