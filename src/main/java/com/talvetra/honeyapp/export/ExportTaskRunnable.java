/*
 * Deferred step of task recovery that holds a loaded draft, its saved state and its task id. When
 * run, it builds a VideoExportTask from them and submits it to TaskManager.
 */
package com.talvetra.honeyapp.export;

import com.talvetra.honeyapp.media.VideoDraft;
import com.talvetra.honeyapp.task.TaskManager;

final class ExportTaskRunnable implements Runnable {
    private final VideoDraft draft;
    private final int state;
    private final String taskId;

    private ExportTaskRunnable(VideoDraft draft, int state, String taskId) {
        this.draft = draft;
        this.state = state;
        this.taskId = taskId;
    }

    public static Runnable create(VideoDraft draft, int state, String taskId){
        return new ExportTaskRunnable(draft, state, taskId);
    }

    @Override
    public void run() {
        // A null draft submits nothing.
        if (draft != null) {
            VideoExportTask task = new VideoExportTask(draft, state, taskId);
            TaskManager.getInstance().submitTask(task);
        }
    }
}
