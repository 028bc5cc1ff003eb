/*
 * Publishes an exported video. upload reads the file's duration, width and height, fills the
 * shared VideoSendInfo from the draft, and posts a VideoPublishSendRequest held by this task's
 * LifeHolder. The success callback stores an UploadResult with the server's video id and marks the
 * task SUCCEED. An error reply or an unreadable response fails the task. cancel marks the task
 * cancelled and also cancels the request if one was made.
 */
package com.talvetra.honeyapp.export;

import android.media.MediaMetadataRetriever;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.api.VideoPublishSendRequest;
import com.talvetra.honeyapp.api.beans.VideoPublishSend;
import com.talvetra.honeyapp.api.beans.VideoSendInfo;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolder;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;
import com.talvetra.honeyapp.media.VideoDraft;
import com.talvetra.honeyapp.task.chain.BaseLoadTask;
import com.talvetra.honeyapp.task.chain.TaskResult;
import com.talvetra.molive.account.UserManager;
import com.talvetra.moment.mediautils.model.EditProject;

public class VideoUploadTask extends BaseLoadTask implements LifeHolderOwner {
    VideoSendInfo sendInfo;
    String videoPath;
    VideoPublishSendRequest uploadApi;
    TaggedLogger logger = new TaggedLogger(this);
    VideoDraft draft;
    /**
     * Started in the constructor and reached by the request through holdBy(this) and
     * getLifeHolder.
     */
    LifeHolder lifeHolder = new LifeHolder();
    /**
     * Null until a success reply arrives; getResult and getUploadResult both return it.
     */
    private UploadResult result = null;

    @Nullable
    @Override
    public TaskResult getResult() {
        return getUploadResult();
    }

    @Override
    public TaskResult execute() throws Exception {
        return upload();
    }

    public VideoUploadTask(VideoSendInfo videoSendInfo, String videoPath, VideoDraft videoDraft) {
        sendInfo = videoSendInfo;
        this.videoPath = videoPath;
        draft = videoDraft;
        lifeHolder.lifeBegin();
    }

    /**
     * Writes draft data into sendInfo only when the draft yields a timeline; a null project leaves
     * sendInfo as it was.
     */
    private void fillSendInfo() {
        EditProject project = draft.buildTimeline(DeviceInfoUtil.getAppContext(), true, true);
        if (project != null) {
            sendInfo.setSessionid(UserManager.getInstance().getSessionId());
            // 1 when the effects hold at least one segment, 2 when the segment list is null or
            // empty.
            sendInfo.setMulti_video(project.getEffects().getSegments() != null && project.getEffects().getSegments().size() > 0 ? 1 : 2);

            sendInfo.setVideos_info(draft.toBlocksJson());
            logger.debug("requestTask videos_info === " + sendInfo.getVideos_info());

            // 2 when the draft is over its limit, otherwise 1; is_open below uses the same 2/1
            // coding on stabilized.
            sendInfo.setRotate(draft.isOverLimit() ? 2 : 1);
            logger.debug("requestTask rotate === " + sendInfo.getRotate());

            sendInfo.setWords("");
            logger.debug("requestTask words === " + sendInfo.getWords());

            // music_id is set only when the draft has a non-empty track id; otherwise it keeps any
            // earlier value.
            if (draft != null && !TextUtils.isEmpty(draft.getTrackId(DeviceInfoUtil.getAppContext()))) {
                logger.debug("requestTask music_id = " + draft.getTrackId(DeviceInfoUtil.getAppContext()));
                sendInfo.setMusic_id(draft.getTrackId(DeviceInfoUtil.getAppContext()));
            }

            sendInfo.setMusic_list(draft.takeAdjustmentsJson());
            logger.debug("requestTask music_list === " + sendInfo.getMusic_list());

            sendInfo.setLat(draft.getLatitude());
            logger.debug("requestTask lat === " + sendInfo.getLat());

            sendInfo.setLng(draft.getLongitude());
            logger.debug("requestTask lng === " + sendInfo.getLng());

            sendInfo.setLoctype(draft.getSchemaVersion());

            sendInfo.setAlt(draft.getAltitude());
            logger.debug("requestTask alt === " + sendInfo.getAlt());

            sendInfo.setPoi(draft.getFirstBlockTitle());
            logger.debug("requestTask poi === " + sendInfo.getPoi());

            sendInfo.setIs_open(draft.stabilized ? 2 : 1);
            logger.debug("requestTask is_open === " + sendInfo.getIs_open());

            sendInfo.setMusic_volume(draft.bgVolume);
            logger.debug("requestTask music_volume === " + draft.bgVolume);

            // A music name is sent only for music sources 2 and 3.
            if (draft.getMusicSource() == 2 || draft.getMusicSource() == 3) {
                sendInfo.setMusic_name(draft.getTrackName(DeviceInfoUtil.getAppContext()));
                logger.debug("requestTask music_name === " + sendInfo.getMusic_name());
            }

            // Duration and frame count are turned into strings by concatenation with "".
            sendInfo.setEdit_duration("" + draft.getDurationSeconds());
            logger.debug("requestTask edit_duration === " + sendInfo.getEdit_duration());

            sendInfo.setFilter_count("" + draft.takeFrameCount());
            logger.debug("requestTask fileter_count === " + sendInfo.getFilter_count());

            sendInfo.setFilter_id(draft.getFilterName());
            logger.debug("requestTask filter_id === " + sendInfo.getFilter_id());
        }
    }

    public UploadResult upload() throws Exception {
        super.execute();
        // The metadata is read before fillSendInfo. The retriever is released even if
        // setDataSource throws, and that exception then leaves upload.
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        String duration;
        String width;
        String height;
        try {
            metadataRetriever.setDataSource(videoPath);
            duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            width = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            height = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        } finally {
            metadataRetriever.release();
        }
        fillSendInfo();
        // A missing metadata value comes back null and makes Integer.parseInt throw, after
        // fillSendInfo has already written into sendInfo.
        sendInfo.setDuration(Integer.parseInt(duration));
        sendInfo.setWidth(Integer.parseInt(width));
        sendInfo.setHeight(Integer.parseInt(height));
        // Logged at error level with a new Exception, so the entry carries the current call stack
        // along with the guid.
        TaggedLogger.getGlobal().error("VideoExportTask, " + sendInfo.getGuid() , new Exception());
        uploadApi = new VideoPublishSendRequest(sendInfo);
        uploadApi.holdBy(this).post(new ApiCallback<VideoPublishSend>() {
            @Override
            public void onSuccess(VideoPublishSend videoPublishSend) {
                super.onSuccess(videoPublishSend);
                try {
                    // Any exception while reading the reply, such as null data, fails the task
                    // instead of leaving the callback.
                    result = new UploadResult(videoPublishSend.getData().getVideoid());
                    state.set(BaseLoadTask.TaskState.SUCCEED);
                } catch (Exception e) {
                    fail(e);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                fail(errorMsg);
            }

            @Override
            public void onStart() {
                super.onStart();
                state.set(BaseLoadTask.TaskState.CANCEL);
            }
        });

        finishSetup();
        // Returns whatever result exists at this point, which stays null unless onSuccess has
        // already run.
        return getUploadResult();
    }

    @Override
    public boolean cancel() {
        // The state is set before the request is cancelled, so a cancel made before upload creates
        // the request only changes the state.
        state.set(BaseLoadTask.TaskState.CANCEL);
        if (uploadApi != null) {
            uploadApi.cancel();
        }
        return true;
    }

    /**
     * Always returns true; cancel() marks the task CANCEL and cancels the pending request.
     */
    @Override
    public boolean isCancelable() {
        return true;
    }

    @Nullable
    public UploadResult getUploadResult() {
        return result;
    }

    /**
     * Result passed to the task chain, holding the video id from the publish reply.
     */
    public static class UploadResult implements TaskResult {
        public UploadResult(String videoId) {
            this.videoId = videoId;
        }

        private String videoId;

        public String getVideoId() {
            return videoId;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }
    }

    /**
     * 0 until success, then 1; upload progress is not tracked.
     */
    @Override
    public float getProgress() {
        return state.get() == BaseLoadTask.TaskState.SUCCEED ? 1 : 0;
    }

    @Override
    public LifeHolder getLifeHolder() {
        return lifeHolder;
    }
}
