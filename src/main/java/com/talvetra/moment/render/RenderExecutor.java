/*
 * Keeps one lazily created single-thread pool for render work and hands tasks to it. Only
 * TYPE_RENDER is handled: execute ignores the other types and getExecutor returns null for them.
 * shutdown stops the pool and clears the field, so the next execute builds a new one.
 */
package com.talvetra.moment.render;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RenderExecutor {
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_DECODE = 2;
    public static final int TYPE_ENCODE = 3;
    public static final int TYPE_RENDER = 4;

    /**
     * A core and maximum of one thread means render tasks run one at a time, in submission order.
     */
    private static final int POOL_CORE_SIZE = 1;
    private static final int POOL_MAX_SIZE = 1;

    private static ThreadPoolExecutor executor = null;

    public static synchronized void execute(int type, final Runnable runnable) {
        switch (type) {
            case TYPE_RENDER:
                if (executor == null) {
                    // The queue is unbounded. Because the core size equals the maximum, the single
                    // thread stays alive until shutdown.
                    executor = new ThreadPoolExecutor(POOL_CORE_SIZE, POOL_MAX_SIZE, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new DiscardOldestPolicy());
                }
                executor.execute(runnable);
                break;
        }
    }

    /**
     * Not synchronized. Returns null before the first execute and after shutdown.
     */
    public static ThreadPoolExecutor getExecutor(int type) {
        ThreadPoolExecutor executor = null;
        switch (type) {
            case TYPE_RENDER:
                executor = RenderExecutor.executor;
                break;
        }

        return executor;
    }

    /**
     * Synchronized with execute; running tasks are interrupted and queued ones dropped.
     */
    public static synchronized void shutdown() {
        if (executor != null) {
            try {
                // Any exception is swallowed, so the field is still cleared.
                executor.shutdownNow();
            } catch (Exception e) {

            }
            executor = null;
        }
    }

    public static class DiscardOldestPolicy implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor pool) {
            // On a shut-down pool the rejected task is dropped without running. Otherwise the head
            // of the queue is removed and cancelled if it is a RenderTask, and the new task is
            // resubmitted.
            if (!pool.isShutdown()) {
                // Drop the oldest queued task to make room for the new one
                Runnable oldRunnable = pool.getQueue().poll();
                if (oldRunnable != null && oldRunnable instanceof RenderTasks.RenderTask) {
                    ((RenderTasks.RenderTask) oldRunnable).cancel();
                }
                pool.execute(r);
            }
        }
    }
}
