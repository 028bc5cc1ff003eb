/*
 * Reacts to each step of the export chain: it passes ids between steps through the export's
 * outputPath, builds and sends the upload statistic record, and posts listener notices to the main
 * thread. A file upload's success opens the record and stores the file uuid as outputPath, which
 * the cover upload receives when it starts. The video request's success replaces outputPath with
 * the server video id and sends the record. A failed file upload sends the record with error 1,
 * and an empty queue ends the export.
 */
package com.talvetra.honeyapp.export;

import android.net.Uri;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.statistic.FlowEntityWrapper;
import com.talvetra.honeyapp.statistic.LogUploader;
import com.talvetra.honeyapp.statistic.event.EventReporter;
import com.talvetra.honeyapp.task.chain.BaseLoadTask;
import com.talvetra.honeyapp.task.chain.TaskChain;

class TaskStateCallback implements TaskChain.ChainCallback {
    final VideoExportTask exportTask;
    /**
     * The chain's file upload step, read on failure for its upload info and its uploaded slice
     * count.
     */
    final VideoFileUploadTask fileTask;

    TaskStateCallback(VideoExportTask exportTask, VideoFileUploadTask fileTask) {
        this.exportTask = exportTask;
        this.fileTask = fileTask;
    }

    @Override
    public void onTaskError(BaseLoadTask task, Throwable e) {
        // Runs on the calling thread, unlike onTaskFailed, which posts its notice to the main
        // thread.
        exportTask.setError(new Exception(e.getMessage(), e));
        TaggedLogger.getInstance().error("task export fail ", e);
        for (BaseExportTask.TaskListener taskListener : exportTask.listeners) {
            taskListener.onFinished();
        }

    }

    @Override
    public void onTaskFailed(final BaseLoadTask task, final Throwable e) {
        // Posted first, so listeners learn of every failure even when no statistic is sent.
        ThreadManager.getMainPoster().post(new ErrorNotifyRunnable(this, e, task));
        if (task instanceof VideoFileUploadTask) {
            if (exportTask.uploadStop == null && fileTask.getUploadInfo() != null) {
                exportTask.uploadStop = new FlowEntityWrapper.UploadStop();
                exportTask.uploadStop.timestamp = fileTask.getUploadInfo().getTimestamp();
                exportTask.uploadStop.slice = fileTask.getUploadInfo().getSliceCount();
                exportTask.uploadStop.expectedBytes = fileTask.getUploadInfo().getExpectedBytes();
                exportTask.uploadStop.unitBytes = fileTask.getUploadInfo().getUnitBytes();
                exportTask.uploadStop.videoID = exportTask.extraInfo;
            }
            if (exportTask.uploadStop != null) {
                // Counts whole slices only, e.g. 3 slices of 524288 bytes give 1572864. The record
                // is opened here from the upload info if no success created it; nulling it
                // afterwards keeps it from being sent twice.
                exportTask.uploadStop.bytes = fileTask.uploadedSlices * exportTask.uploadStop.unitBytes;
                exportTask.uploadStop.duration = System.currentTimeMillis() - exportTask.uploadStop.timestamp;
                exportTask.uploadStop.error = 1;
                LogUploader.addLog(exportTask.uploadStop);
                exportTask.uploadStop = null;
            }
        }
    }

    @Override
    public void onTaskStarted(final BaseLoadTask task) {
        // In every chain the cover step follows the file step, so outputPath here holds the file
        // uuid stored on that step's success.
        if (task instanceof CoverUploadTask) {
            ((CoverUploadTask) task).setVideoUuid(exportTask.outputPath);
        }
    }

    @Override
    public void onTaskSucceeded(final BaseLoadTask task) {
        if (task instanceof VideoFileUploadTask) {
            //记录上传完成
            try {
                VideoFileUploadTask ft = (VideoFileUploadTask) task;
                exportTask.outputPath = ft.getUuid();
                // Each success creates a new record that replaces any earlier one; its bytes are
                // set to the whole expected size.
                exportTask.uploadStop = new FlowEntityWrapper.UploadStop();
                if (ft.getUploadInfo() != null) {
                    exportTask.uploadStop.timestamp = ft.getUploadInfo().getTimestamp();
                    exportTask.uploadStop.slice = ft.getUploadInfo().getSliceCount();
                    exportTask.uploadStop.expectedBytes = ft.getUploadInfo().getExpectedBytes();
                    exportTask.uploadStop.bytes = ft.getUploadInfo().getExpectedBytes();


                    // Uri.parse throws on a null url; the catch below reports that, and the step's
                    // event is still posted.
                    Uri parse = Uri.parse(ft.getUploadInfo().getUploadUrl());
                    String host = parse.getHost();
                    exportTask.uploadStop.domain = host;
                    exportTask.uploadStop.unitBytes = ft.getUploadInfo().getUnitBytes();
                    exportTask.uploadStop.error = 0;
                    exportTask.uploadStop.videoID = exportTask.extraInfo;

                    // The lookup runs on the video task executor, so cdnip is written later, and
                    // only if the record is still open at that point.
                    ThreadManager.getExecutor(ThreadManager.ExecutorType.VIDEO_TASK).execute(CdnIpRunnable.create(this, host));
                }
            } catch (Exception e) {
                EventReporter.getInstance().reportError(e);
            }
        } else if (task instanceof VideoUploadTask) {
            // Replaces the file uuid with the server's video id. The record is sent only if the
            // file upload opened it, and nulling it afterwards prevents a second send.
            exportTask.outputPath = ((VideoUploadTask) task).getUploadResult().getVideoId();
            if (exportTask.uploadStop != null) {
                exportTask.uploadStop.videoID = exportTask.outputPath;
                exportTask.uploadStop.filename = exportTask.sendInfo.getGuid();
                exportTask.uploadStop.duration = System.currentTimeMillis() - exportTask.uploadStop.timestamp;
                LogUploader.addLog(exportTask.uploadStop);
                exportTask.uploadStop = null;
            }
        }


        // Every successful step ends in one main-thread notice, including a file step whose
        // statistics threw above.
        ThreadManager.getMainPoster().post(TaskEventRunnable.create(this, task));
    }

    @Override
    public void onQueueEmpty() {
        // Posted rather than run directly, so it comes after any notices already queued on the
        // main thread.
        ThreadManager.getMainPoster().post(SucceedRunnable.create(this));

    }
}
