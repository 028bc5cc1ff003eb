/*
 * Runs on the main thread once the chain's queue is empty. It marks the export succeeded, resets
 * its start time, then calls each listener's onRelease, on which the export's own listener
 * discards the export.
 */
package com.talvetra.honeyapp.export;

import com.talvetra.honeyapp.task.chain.BaseLoadTask;

final class SucceedRunnable implements Runnable {
    private final TaskStateCallback callback;

    private SucceedRunnable(TaskStateCallback callback) {
        this.callback = callback;
    }

    public static Runnable create(TaskStateCallback callback) {
        return new SucceedRunnable(callback);
    }

    @Override
    public void run() {
        callback.exportTask.state.set(BaseLoadTask.TaskState.SUCCEED);


        callback.exportTask.startTime = System.currentTimeMillis();

        for (BaseExportTask.TaskListener taskListener : callback.exportTask.listeners) {
            taskListener.onRelease();
        }



    }
}
