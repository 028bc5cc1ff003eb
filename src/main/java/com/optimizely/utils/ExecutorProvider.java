/*
 * Creates one cached thread pool on the first request and returns that same pool to every later
 * caller. Synchronization stops two concurrent first calls from each building a pool.
 */
package com.optimizely.utils;

import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's shared background executor for its AsyncTasks.
 */
public class ExecutorProvider {
    private static ExecutorService executor;

    private ExecutorProvider() {
    }

    @NonNull
    public static synchronized Executor getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }
}
