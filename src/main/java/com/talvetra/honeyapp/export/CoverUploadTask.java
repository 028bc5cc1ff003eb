/*
 * Uploads the export's cover image under a video uuid, and on success copies the server's filename
 * into the shared send info as its guid. execute checks that the file exists, starts one
 * asynchronous request bound to this task's life holder, and returns at once. The outcome arrives
 * later through the callback, which either sets SUCCEED or calls fail. Progress is copied from the
 * callback into a field, and cancel stops the request.
 */
package com.talvetra.honeyapp.export;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.talvetra.honeyapp.api.UploadVideoCoverRequest;
import com.talvetra.honeyapp.api.beans.UploadVideoCover;
import com.talvetra.honeyapp.api.beans.VideoSendInfo;
import com.talvetra.honeyapp.api.request.SimpleApiCallback;
import com.talvetra.honeyapp.foundation.util.FileUtils;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolder;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;
import com.talvetra.honeyapp.task.chain.BaseLoadTask;
import com.talvetra.honeyapp.task.chain.TaskResult;

import java.io.File;

public class CoverUploadTask extends BaseLoadTask implements LifeHolderOwner {
    String coverPath;
    /**
     * Set by the chain callback when this task starts, to the uploaded video file's uuid; it has
     * to be set before execute builds the request.
     */
    String videoUuid;

    LifeHolder lifeHolder=new LifeHolder();

    VideoSendInfo sendInfo;
    UploadVideoCoverRequest coverUploader;
    private float progress=0f;

    public CoverUploadTask(String coverPath,VideoSendInfo sendInfo) {
        this.coverPath=coverPath;
        this.sendInfo=sendInfo;
        // Begun here and ended in onDestroy; the upload request is bound to this holder through
        // bindLifeHolder(this).
        lifeHolder.lifeBegin();
    }

    public void setVideoUuid(String videoUuid) {
        this.videoUuid = videoUuid;
    }

    @Override
    public void onDestroy() {
        lifeHolder.lifeEnd();
    }

    @Override
    public boolean cancel() {
        state.set(TaskState.CANCEL);
        if(coverUploader!=null) {
            coverUploader.cancel();
            // Cleared so that a later execute builds a fresh request instead of skipping the
            // upload.
            coverUploader=null;
        }
        return true;
    }

    @Nullable
    @Override
    public TaskResult getResult() {
        return null;
    }

    @Override
    public float getProgress() {
        return progress;
    }

    @Override
    public TaskResult execute() throws Exception {
        super.execute();

        if(!FileUtils.isFileExists(coverPath)) {
            throw new Exception("coverPath file does not exist");
        }


        // This guard keeps a repeated execute from starting a second request while one exists.
        if(coverUploader==null) {
            coverUploader=new UploadVideoCoverRequest(new File(coverPath),videoUuid);

            coverUploader.bindLifeHolder(this).start(new SimpleApiCallback<UploadVideoCover>(){

                @Override
                public void onSuccess(UploadVideoCover response) {
                    super.onSuccess(response);
                    // A missing or empty filename leaves the guid already set by the video file
                    // upload in place.
                    if(response!=null&&response.getData()!=null&&!TextUtils.isEmpty(response.getData().getFilename())) {
                        sendInfo.setGuid(response.getData().getFilename());
                    }


                    state.set(TaskState.SUCCEED);
                }

                @Override
                public void onError(int code, String msg) {
                    super.onError(code, msg);

                    fail(msg);

                }

                @Override
                public void onStart() {
                    super.onStart();
                    state.set(TaskState.CANCEL);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onProgress(float progress) {
                    super.onProgress(progress);
                    CoverUploadTask.this.progress=progress;
                }

            });
        }


        afterExecute();

        // The result is null because the request is still running when execute returns.
        return getResult();
    }

    @Override
    public LifeHolder getLifeHolder() {
        return lifeHolder;
    }
}
