/*
 * Finishes a seek started by PreviewHelper: when a frame arrives, it replays the newest queued
 * seek on an executor, or, with nothing queued, clears isPlayRequested so the next seek is issued
 * immediately.
 */
package com.talvetra.honeyapp.media;

import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.statistic.event.EventReporter;
import com.talvetra.mdlog.MDLog;
import com.talvetra.moment.pipeline.MediaProcessor;

class SeekCompleteCallback implements MediaProcessor.FirstFrameListener {
    final PreviewHelper previewHelper;

    SeekCompleteCallback(PreviewHelper previewHelper) {
        this.previewHelper = previewHelper;
    }

    @Override
    public void onFirstFrame() {
        try {
            MDLog.i("mediaSeek", "yjl-seek-complete-enter-seekModels.size() = " + previewHelper.pendingSeeks.size());
            if (previewHelper.pendingSeeks.size() > 0) {
                // only the most recent queued seek is replayed
                PreviewHelper.SeekRequest seekRequest = previewHelper.pendingSeeks.get(previewHelper.pendingSeeks.size() - 1);
                MDLog.i("mediaSeek", "completeToSeek");
                // The queue is cleared before the replay and isPlayRequested stays true, so seeks
                // made meanwhile start a fresh queue.
                previewHelper.pendingSeeks.clear();
                ThreadManager.getExecutor(ThreadManager.ExecutorType.RIGHT_NOW)
                        .execute(() -> previewHelper.player.seekToWithPause(seekRequest.time, true));
            } else {
                previewHelper.isPlayRequested = false;
                previewHelper.pendingSeeks.clear();
                MDLog.i("mediaSeek", "complete end");
            }
        }catch (Exception e) {
            // Errors are reported and not thrown.
            EventReporter.getInstance().reportError(e);
        }
    }
}
