/*
 * Uploads the rendered video file in one blocking call from execute. A VideoUploader prepares the
 * file, which gives the UploadInfo kept as this task's result, then uploads it and returns a guid
 * that is copied into the shared send info. A cancelled upload surfaces as TaskCancelException,
 * other upload errors propagate, and the uploader is cleared on every exit. UploadInfo carries the
 * slice and byte figures that the chain callback turns into upload statistics.
 */
package com.talvetra.honeyapp.export;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.talvetra.honeyapp.api.VideoUploader;
import com.talvetra.honeyapp.api.beans.VideoSendInfo;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolder;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;
import com.talvetra.honeyapp.task.chain.BaseLoadTask;
import com.talvetra.honeyapp.task.chain.TaskResult;

import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;

public class VideoFileUploadTask extends BaseLoadTask implements LifeHolderOwner {
    String uuid;
    String filePath;
    private UploadInfo uploadInfo;
    LifeHolder lifeHolder=new LifeHolder();
    VideoUploader uploader;
    VideoSendInfo sendInfo;
    /**
     * Read by the chain callback on failure to count the bytes sent as whole slices.
     */
    public int uploadedSlices=0;

    private float progress=0f;
    long startTime;

    @Nullable
    @Override
    public TaskResult getResult() {
        return getUploadInfo();
    }

    @Override
    public TaskResult execute() throws Exception {
        return upload();
    }

    public VideoFileUploadTask(String path,VideoSendInfo videoSendInfo) {
        this.filePath=path;
        this.sendInfo=videoSendInfo;
        lifeHolder.lifeBegin();
    }

    /**
     * Each call replaces uuid with a new 32-character hex id, so every upload attempt gets a fresh
     * one.
     */
    public String generateUuid() {
        uuid= UUID.randomUUID().toString().replace("-", "");
        return uuid;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public void onDestroy() {
        lifeHolder.lifeEnd();
    }

    @Override
    public boolean cancel() {
        state.set(TaskState.CANCEL);
        if(uploader!=null) {
            uploader.cancel();
            uploader=null;
        }
        return true;
    }

    @Nullable
    public UploadInfo getUploadInfo() {
        return uploadInfo;
    }

    @Override
    public float getProgress() {
        // Zero whenever no uploader exists, which is before the upload and after it ends, since
        // upload clears the uploader.
        progress=uploader == null ? 0f : uploader.getProgress();
        return progress;
    }

    public UploadInfo upload() throws Exception {
        super.execute();

        // Generated before the path check, so even a call that fails replaces the uuid returned by
        // getUuid.
        generateUuid();


        startTime=System.currentTimeMillis();

        if(TextUtils.isEmpty(filePath)) {
            throw new Exception("path is empty");
        }

        // The uploader is non-null only during an upload, so this guard skips a call that overlaps
        // a running one; that call then returns the current upload info.
        if(uploader==null) {

            try {
                VideoUploader current = new VideoUploader(uuid);
                uploader = current;
                // prepare has to run before upload; its UploadInfo stays stored even when upload
                // later throws, which lets failure statistics use it.
                uploadInfo = current.prepare(filePath);
                String guid = current.upload();

                if (!TextUtils.isEmpty(guid)) {
                    sendInfo.setGuid(guid);
                }
            } catch (RejectedExecutionException e) {
                // cancel() shut the uploader's pool before its parts were submitted
                throw new TaskCancelException();
            } catch (VideoUploader.UploadException e) {
                if(e.isCancelled()){
                    throw new TaskCancelException();
                } else {
                    throw e;
                }
            } finally {
                // Cleared on every exit so that getProgress drops to 0 and cancel has nothing left
                // to stop.
                uploader=null;
            }

        }

        return getUploadInfo();
    }

    @Override
    public LifeHolder getLifeHolder() {
        return lifeHolder;
    }

    /**
     * Figures for one prepared upload; timestamp is the start point from which the chain callback
     * measures the upload's duration.
     */
    public static class UploadInfo  implements TaskResult{
        private int sliceCount;
        private int unitBytes;
        private long expectedBytes;
        private long timestamp;
        private String uploadUrl;

        public UploadInfo(int sliceCount,int unitBytes,long expectedBytes,long timestamp,String url) {
            this.sliceCount=sliceCount;
            this.unitBytes=unitBytes;
            this.expectedBytes=expectedBytes;
            this.timestamp=timestamp;
            uploadUrl=url;
        }

        public int getSliceCount() {
            return sliceCount;
        }

        public void setSliceCount(int sliceCount) {
            this.sliceCount = sliceCount;
        }

        public int getUnitBytes() {
            return unitBytes;
        }

        public void setUnitBytes(int unitBytes) {
            this.unitBytes = unitBytes;
        }

        public long getExpectedBytes() {
            return expectedBytes;
        }

        public void setExpectedBytes(long expectedBytes) {
            this.expectedBytes = expectedBytes;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getUploadUrl() {
            return uploadUrl;
        }

        public void setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
        }
    }


}
