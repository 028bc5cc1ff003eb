/*
 * Passes the render step's completion, with its source and preview paths, to every listener of the
 * export; the export's own listener saves its state in response.
 */
package com.talvetra.honeyapp.export;

final class ProgressForwarder implements VideoRenderTask.RenderCallback {
    private final VideoExportTask exportTask;

    private ProgressForwarder(VideoExportTask exportTask) {
        this.exportTask=exportTask;
    }

    public static VideoRenderTask.RenderCallback create(VideoExportTask exportTask) {
        return new ProgressForwarder(exportTask);
    }

    @Override
    public void onRendered(String sourcePath, String previewPath) {
        for(BaseExportTask.TaskListener taskListener:exportTask.listeners) {
            taskListener.onComplete(sourcePath, previewPath);
        }
    }
}
