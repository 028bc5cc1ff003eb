/*
 * Runs tasks on a shared thread pool and hands each outcome back on the main thread. TASKS maps a
 * tag to its live tasks so cancelByTag can reach them. execute registers the task under its tag
 * and submits it. The worker calls executeTask and keeps its result or exception. A runnable
 * posted to the main thread then unregisters the task and, unless it was cancelled, calls the
 * error or success callback and then onTaskFinish. A cancelled task gets none of the three
 * callbacks.
 */
package com.talvetra.honeyapp.foundation.util.task;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs tasks off the main thread and reports each result on the main thread, in the order
 * success or error, then finish. Tasks are grouped by a tag so that an owner can cancel its own.
 */
public class TaskExecutor {
    /**
     * A cached pool makes a thread whenever none is idle, so submitted tasks can run at the same
     * time.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Read and written from caller threads and the main thread, so every access locks on this map.
     * HashMap accepts a null tag as a key too.
     */
    private static final Map<Object, List<Task>> TASKS = new HashMap<>();

    /** priority is kept for callers; tasks run in the order they are given. */
    public static void execute(int priority, Object tag, final Task task) {
        task.tag = tag;
        // Cleared so that a Task object handed in again after a cancel still reports its result.
        task.cancelled = false;
        synchronized (TASKS) {
            List<Task> list = TASKS.get(tag);
            if (list == null) {
                list = new ArrayList<>();
                TASKS.put(tag, list);
            }
            list.add(task);
        }
        // future is set only after submit returns.
        task.future = POOL.submit(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }

    /**
     * The whole list is taken out under the lock, and the tasks are cancelled after the lock is
     * released.
     */
    public static void cancelByTag(Object tag) {
        List<Task> list;
        synchronized (TASKS) {
            list = TASKS.remove(tag);
        }
        if (list != null) {
            for (Task task : list) {
                task.cancel();
            }
        }
    }

    /**
     * Matches by identity, not equals. An emptied list is dropped so the map does not keep stale
     * tags.
     */
    static void remove(Task task) {
        synchronized (TASKS) {
            List<Task> list = TASKS.get(task.tag);
            if (list != null) {
                for (Iterator<Task> it = list.iterator(); it.hasNext(); ) {
                    if (it.next() == task) {
                        it.remove();
                    }
                }
                if (list.isEmpty()) {
                    TASKS.remove(task.tag);
                }
            }
        }
    }

    public abstract static class Task<Params, Result> {
        Object tag;
        /**
         * Volatile because cancel writes it on the caller's thread and the main-thread runnable
         * reads it.
         */
        volatile boolean cancelled;
        Future<?> future;
        private Params[] params;

        @SafeVarargs
        public Task(Params... params) {
            this.params = params;
        }

        protected abstract Result executeTask(Params[] params) throws Exception;

        protected void onTaskSuccess(Result result) {
        }

        protected void onTaskError(Exception e) {
        }

        protected void onTaskFinish() {
        }

        /**
         * future.cancel(true) interrupts a running task. Even if the result was already posted,
         * the flag is still checked on the main thread, so the callbacks are skipped.
         */
        public void cancel() {
            cancelled = true;
            if (future != null) {
                future.cancel(true);
            }
        }

        void run() {
            Result result = null;
            Exception error = null;
            try {
                result = executeTask(params);
            } catch (Exception e) {
                error = e;
            }
            final Result r = result;
            final Exception err = error;
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    // Unregisters before the cancelled check, so a cancelled task also leaves the
                    // registry.
                    remove(Task.this);
                    if (cancelled) {
                        return;
                    }
                    if (err != null) {
                        onTaskError(err);
                    } else {
                        onTaskSuccess(r);
                    }
                    onTaskFinish();
                }
            });
        }
    }
}
