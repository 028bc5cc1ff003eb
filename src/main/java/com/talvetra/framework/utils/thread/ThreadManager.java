/*
 * Static access point for named executors and the main-thread poster. Each ExecutorType constant
 * builds its executor when the enum class is first used and keeps that one instance for the life
 * of the process. shutdownAll calls shutdownNow on every one of them and then clears the
 * main-thread queue. After that the executors reject new tasks, since a shut-down executor cannot
 * be restarted.
 */
package com.talvetra.framework.utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {
    public enum ExecutorType {
        VIDEO_RETRIEVER(Executors.newSingleThreadExecutor()),
        INNER(new BoundedThreadPool()),
        RIGHT_NOW(new CachedThreadPool()),
        IJK_PLAYER(Executors.newFixedThreadPool(2)),
        LOCATION(Executors.newFixedThreadPool(2)),
        IM(Executors.newFixedThreadPool(3)),
        BITMAP_BLENDER_FILTER(Executors.newSingleThreadExecutor()),
        VIDEO_URL_FETCH(ExecutorFactory.newExecutor(10)),
        VIDEO_TASK(Executors.newSingleThreadExecutor());

        private ExecutorService executor;

        ExecutorType(ExecutorService executorService) {
            this.executor = executorService;
        }

        ExecutorService getExecutor() {
            return executor;
        }
    }

    public static ExecutorService getExecutor(ExecutorType executor) {
        return executor.getExecutor();
    }

    public static MainThreadPoster getMainPoster() {
        return MainThreadPoster.getInstance();
    }

    /**
     * Execute a runnable on the Activity-bound thread pool.
     * @param activity
     * @param runnable
     */
    public static void executeInActivity(HoneyThreadControlActivity activity, ThreadTask runnable) {
        // A null activity is skipped without error. Otherwise the task goes to the activity's own
        // single-thread pool, where lifecycle binding follows that pool's rules.
        if (activity != null && activity.activityBindThreadPool != null) {
            activity.activityBindThreadPool.execute(runnable);
        }
    }

    public static void shutdownAll() {
        for (ExecutorType type : ExecutorType.values()) {
            // shutdownNow interrupts running tasks and discards queued ones.
            type.getExecutor().shutdownNow();
        }
        MainThreadPoster.getInstance().removeAll();
    }
}
