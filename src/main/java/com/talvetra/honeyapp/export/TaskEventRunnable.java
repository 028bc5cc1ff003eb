/*
 * Posted after each successful chain step, it turns the finished task's type into one call on each
 * listener, in the order the listeners were added.
 */
package com.talvetra.honeyapp.export;

import com.talvetra.honeyapp.task.chain.BaseLoadTask;

/**
 * Notifies the listeners that a task of the chain has finished.
 */
final class TaskEventRunnable implements Runnable {

    private final TaskStateCallback callback;
    private final BaseLoadTask task;

    private TaskEventRunnable(TaskStateCallback callback, BaseLoadTask task) {
        this.callback=callback;
        this.task=task;
    }

    public static Runnable create(TaskStateCallback callback, BaseLoadTask task) {
        return new TaskEventRunnable(callback, task);
    }

    @Override
    public void run() {
        for (BaseExportTask.TaskListener taskListener : callback.exportTask.listeners) {
            // The call depends on the task's type: a render task gives onStart (the export then
            // saves STATE_RECOVER), a cover upload gives onCancelled, a file upload onPaused, a
            // video request onFailed. A task of none of these types notifies no one.
            if(task instanceof VideoRenderTask) {
                taskListener.onStart();
            } else if (task instanceof CoverUploadTask) {
                taskListener.onCancelled();
            } else if(task instanceof VideoFileUploadTask) {
                taskListener.onPaused();
            } else if(task instanceof VideoUploadTask) {
                taskListener.onFailed();
            }
        }
    }
}
