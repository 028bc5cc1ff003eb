/*
 * Final step for a locally recorded video. On execute it either deletes the video file or, when
 * the video is to be kept, reads its size and duration and inserts a media record through the
 * current activity. When execute completes it marks the task succeeded with no result. Cancelling
 * only schedules LocalVideoTaskRunnable to delete the files.
 */
package com.talvetra.honeyapp.export;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.db.bean.VideoInfo;
import com.talvetra.honeyapp.foundation.util.FileUtils;
import com.talvetra.honeyapp.media.VideoScanner;
import com.talvetra.honeyapp.task.chain.BaseLoadTask;
import com.talvetra.honeyapp.task.chain.TaskResult;

import java.io.IOException;

public class LocalVideoTask extends BaseLoadTask {

    /**
     * Package-private so that LocalVideoTaskRunnable can read these paths and saveVideo.
     */
    String videoPath, previewPath, bitmapPath;
    private Handler handler = new Handler();
    boolean saveVideo;

    public LocalVideoTask(String videoPath, String bitmapPath, String previewPath, boolean saveVideo) {
        this.videoPath = videoPath;
        this.previewPath = previewPath;
        this.bitmapPath = bitmapPath;
        this.saveVideo = saveVideo;
        // Every handler is empty, so each callback event of this task is ignored.
        setCallback(new LoadCallback() {
            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(TaskResult taskResult) {
            }

            @Override
            public void onPaused() {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onStateChanged(boolean b) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public boolean cancel() {
        ThreadManager.getExecutor(ThreadManager.ExecutorType.VIDEO_TASK).execute(LocalVideoTaskRunnable.create(this));
        return false;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Nullable
    @Override
    public TaskResult getResult() {
        return null;
    }

    @Override
    public float getProgress() {
        // Either 0 or 1; there is no partial progress.
        return state.get() == BaseLoadTask.TaskState.SUCCEED ? 1 : 0;
    }


    @Override
    public TaskResult execute() throws Exception {
        super.execute();
        if (!saveVideo) {
            FileUtils.deleteFileByPath(videoPath);
        } else {
            // With no current activity, a kept video gets no media record, yet the task still ends
            // as succeeded.
            if (AppManager.getInstance().getCurrentActivity() != null) {
                VideoInfo info = extractVideoInfo(videoPath);
                VideoScanner.insertMediaRecord(AppManager.getInstance().getCurrentActivity(), info);
            }
        }
        // Success is set in both branches, and getResult is always null.
        state.set(BaseLoadTask.TaskState.SUCCEED);
        return getResult();
    }

    @Override
    public void pause() {
        super.pause();
    }


    /**
     * Returns null for an empty path. Otherwise it returns a VideoInfo with the path and whichever
     * of width, height and duration the file reports. Duration is in milliseconds, as Android
     * reports it, and a non-numeric value makes Integer.parseInt throw out of execute.
     */
    private VideoInfo extractVideoInfo(String videoPath) {
        VideoInfo videoInfo = null;
        if (TextUtils.isEmpty(videoPath)) {
            return videoInfo;
        }
        videoInfo = new VideoInfo();
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);
            String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            if (!TextUtils.isEmpty(videoPath)) {
                videoInfo.setVideoPath(videoPath);
            }
            if (!TextUtils.isEmpty(width)) {
                videoInfo.setVideoWidth(Integer.parseInt(width));
            }

            if (!TextUtils.isEmpty(height)) {
                videoInfo.setVideoHeight(Integer.parseInt(height));
            }

            if (!TextUtils.isEmpty(duration)) {
                videoInfo.setVideoDuration(Integer.parseInt(duration));
            }
        } finally {
            // In finally, so the retriever is freed even when setDataSource or parsing throws.
            try {
                mmr.release();
            } catch (IOException ignored) {
                // a failed release is ignored
            }
        }
        return videoInfo;
    }
}
