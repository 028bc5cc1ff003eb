/*
 * Keeps one shared registry of running downloads keyed by task id, and relays each task's events
 * to observers registered on the manager. start wraps the caller's listener in a wrapper that
 * first notifies every live manager observer through the notify methods and then forwards to the
 * caller's listener. The wrapper is attached to the task before the download begins. Success,
 * failure and cancellation each remove the task's entry from the registry, so findTask returns
 * null once a task has ended.
 */
package com.talvetra.honeyapp.foundation.download;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadManager2 {

    /**
     * Running tasks by id; an entry is stored at the end of start and removed when that task
     * succeeds, fails or is cancelled.
     */
    HashMap<String, TaskHandler> handlers = new HashMap<>();
    /**
     * Manager-wide observers, keyed by their hashCode and held weakly, so an observer no longer
     * referenced elsewhere stops receiving events without being removed.
     */
    HashMap<Integer, WeakReference<DownloadTaskListener>> listeners = new HashMap<>();

    static DownloadManager2 instance;

    private DownloadManager2() {
    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static DownloadManager2 getInstance() {
        if (instance == null) {
            instance = new DownloadManager2();
        }
        return instance;
    }

    public void start(DownloadTask task) {
        start(task, null);
    }

    /**
     * A null task is ignored; a null listener is allowed, and then only the manager observers hear
     * the task's events.
     */
    public void start(DownloadTask task, final DownloadListener2 listener) {
        if (task == null) {
            return;
        }
        // A running task with the same id is cancelled before being replaced.
        DownloadTask lastTask = findTask(task.getId());
        if (lastTask != null) {
            // Cancelling the old task runs its wrapper's onCancel, which notifies observers and
            // removes the old entry before the new one is stored under the same id.
            lastTask.cancel();
        }
        // Captured once, so the wrapper keeps reporting under the id the task had at start even if
        // setId changes it later.
        final String taskId = task.getId();

        TaskHandler taskHandler = new TaskHandler();
        taskHandler.task = task;
        // Each callback notifies the manager observers first, then the caller's own listener.
        taskHandler.listener = new DownloadListener2() {
            @Override
            public void onProgress(float progress) {
                notifyProgress(taskId, progress);
                if (null != listener) {
                    listener.onProgress(progress);
                }
            }

            @Override
            public void onFail(String errMsg) {
                notifyFail(taskId, errMsg);
                if (null != listener) {
                    listener.onFail(errMsg);
                }
            }

            @Override
            public void onSuccess(File file) {
                notifySuccess(taskId, file);
                if (null != listener) {
                    listener.onSuccess(file);
                }
            }

            @Override
            public void onCancel() {
                notifyCancel(taskId);
                if (null != listener) {
                    listener.onCancel();
                }
            }
        };
        taskHandler.task.addListener(taskHandler.listener);
        taskHandler.task.startDownload();

        handlers.put(taskId, taskHandler);
    }


    /**
     * Delegates to the task; when the cancel takes effect, the wrapper that start attached calls
     * notifyCancel, which clears the registry entry.
     */
    public void cancel(DownloadTask task) {
        task.cancel();
    }


    /**
     * Looks the task up by id and reports to each observer still alive; nothing is reported once
     * the id is no longer registered. The entry stays in place because the download continues.
     */
    protected void notifyProgress(String taskId, float progress) {
        DownloadTask task = findTask(taskId);
        if (null != task) {
            for (WeakReference<DownloadTaskListener> weakListener : listeners.values()) {
                if (weakListener.get() != null) {
                    weakListener.get().onProgress(task, progress);
                }
            }
        }
    }

    protected void notifyFail(String taskId, String errMsg) {
        DownloadTask task = findTask(taskId);
        if (null != task) {
            // Iterating a copy lets an observer add or remove manager listeners from inside its
            // callback without disturbing this loop.
            for (WeakReference<DownloadTaskListener> weakListener : new ArrayList<>(listeners.values())) {
                if (weakListener.get() != null) {
                    weakListener.get().onFail(task, errMsg);
                }
            }
            // Removed only after the observers ran, so they can still find the task through
            // findTask during their callback.
            handlers.remove(taskId);
        }
    }

    protected void notifySuccess(String taskId, File file) {
        DownloadTask task = findTask(taskId);
        if (null != task) {
            for (WeakReference<DownloadTaskListener> weakListener : new ArrayList<>(listeners.values())) {
                if (weakListener.get() != null) {
                    weakListener.get().onSuccess(task, file);
                }
            }
            handlers.remove(taskId);
        }
    }

    protected void notifyCancel(String taskId) {
        DownloadTask task = findTask(taskId);
        if (null != task) {
            for (WeakReference<DownloadTaskListener> weakListener : new ArrayList<>(listeners.values())) {
                if (weakListener.get() != null) {
                    weakListener.get().onCancel(task);
                }
            }
            handlers.remove(taskId);
        }
    }


    /**
     * Returns null for an unknown id or for a task that has already succeeded, failed or been
     * cancelled.
     */
    public DownloadTask findTask(String taskId) {
        TaskHandler handler = handlers.get(taskId);
        return handler != null ? handler.task : null;
    }

    public void addListener(DownloadTaskListener listener) {
        // Keyed by hashCode: adding the same listener again replaces its entry, and a different
        // listener with an equal hash code replaces the earlier one.
        listeners.put(listener.hashCode(), new WeakReference<>(listener));
    }

    public void removeListener(DownloadTaskListener weakListener) {
        // Removes whatever entry shares this object's hash code.
        listeners.remove(weakListener.hashCode());
    }


    private static class TaskHandler {

        DownloadTask task;

        /**
         * Held strongly here because the task keeps its listeners only through weak references;
         * while the entry stays in handlers, the wrapper cannot be collected.
         */
        DownloadListener2 listener;

    }
}
