/*
 * Sends tags, camera_moving and object_moving to /video/tag/upload as three string parameters
 * taken directly from the caller, and parses a VideoTagUpload reply.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.VideoTagUpload;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * 上传视频标签
 */
public class VideoTagUploadRequest extends ApiRequest<VideoTagUpload> {
    public VideoTagUploadRequest(String tags, String camera_moving, String object_moving) {
        super("/video/tag/upload");
        mParams.put("tags", tags);
        mParams.put("camera_moving", camera_moving);
        mParams.put("object_moving", object_moving);
    }
}
