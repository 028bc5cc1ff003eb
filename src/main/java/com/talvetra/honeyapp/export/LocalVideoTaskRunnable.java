/*
 * Cleanup run when a LocalVideoTask is cancelled: it deletes the cover bitmap and preview files,
 * and deletes the video only when the task was not meant to keep it.
 */
package com.talvetra.honeyapp.export;

import com.talvetra.honeyapp.foundation.util.FileUtils;

final class LocalVideoTaskRunnable implements Runnable {
    private final LocalVideoTask task;

    private LocalVideoTaskRunnable(LocalVideoTask task) {
        this.task = task;
    }

    public static Runnable create(LocalVideoTask task){
        return new LocalVideoTaskRunnable(task);
    }

    @Override
    public void run() {
        if (!task.saveVideo) {
            FileUtils.deleteFileByPath(task.videoPath);
        }
        FileUtils.deleteFileByPath(task.bitmapPath);
        FileUtils.deleteFileByPath(task.previewPath);
    }
}
