/*
 * Posted to the main thread when a chain step fails. It records the failure on the export, which
 * marks it FAIL, then tells each listener which step failed by passing that step's numeric type
 * code.
 */
package com.talvetra.honeyapp.export;

import com.talvetra.honeyapp.task.chain.BaseLoadTask;

class ErrorNotifyRunnable implements Runnable {
    final TaskStateCallback callback;
    final Throwable error;
    final BaseLoadTask task;

    ErrorNotifyRunnable(TaskStateCallback callback, Throwable e, BaseLoadTask task) {
        this.callback = callback;
        this.error=e;
        this.task=task;
    }

    @Override
    public void run() {
        callback.exportTask.setError(new Exception(error.getMessage(), error));
        for (BaseExportTask.TaskListener taskListener : callback.exportTask.listeners) {
            taskListener.onError(callback.exportTask.getTaskType(task));
        }
    }
}
