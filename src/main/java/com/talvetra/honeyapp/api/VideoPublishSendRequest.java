/*
 * Builds the /video/publish/send request by copying the fields of one VideoSendInfo into
 * parameters, reading each getter once inside the constructor. The reply is parsed as
 * VideoPublishSend.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.VideoPublishSend;
import com.talvetra.honeyapp.api.beans.VideoSendInfo;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * 视频发布
 */
public class VideoPublishSendRequest extends ApiRequest<VideoPublishSend> {
    public VideoPublishSendRequest(VideoSendInfo videoSendInfo) {
        super("/video/publish/send");
        // A null videoSendInfo fails here with a NullPointerException, before any parameter has
        // been added.
        mParams.put("SessionId", videoSendInfo.getSessionid());
        mParams.put("guid", videoSendInfo.getGuid());
        // Getter results prefixed with an empty string are turned into text by concatenation;
        // values put in without the prefix are used exactly as the getter returns them.
        mParams.put("multi_video", "" + videoSendInfo.getMulti_video());
        mParams.put("videos_info", videoSendInfo.getVideos_info());
        mParams.put("rotate", "" + videoSendInfo.getRotate());
        // The duration is divided by 1000 and then raised to at least 1 by Math.max, so a value of
        // 400 is sent as 1 rather than 0.
        mParams.put("duration", "" + Math.max(videoSendInfo.getDuration() / 1000, 1));
        mParams.put("words", videoSendInfo.getWords());
        mParams.put("music_id", videoSendInfo.getMusic_id());
        mParams.put("music_list", videoSendInfo.getMusic_list());
        mParams.put("lat", videoSendInfo.getLat());
        mParams.put("lng", videoSendInfo.getLng());
        mParams.put("loctype", videoSendInfo.getLoctype());
        mParams.put("alt", videoSendInfo.getAlt());
        mParams.put("poi", videoSendInfo.getPoi());
        mParams.put("velocity", videoSendInfo.getVelocity());
        mParams.put("share_type", "" + videoSendInfo.getShare_type());
        mParams.put("is_open", "" + videoSendInfo.getIs_open());
        mParams.put("height", "" + videoSendInfo.getHeight());
        mParams.put("width", "" + videoSendInfo.getWidth());
        mParams.put("music_volume", "" + videoSendInfo.getMusic_volume());
        mParams.put("music_source", "" + videoSendInfo.getMusic_source());
        mParams.put("music_name", videoSendInfo.getMusic_name());
        mParams.put("music_artist", videoSendInfo.getMusic_artist());

        // These four editing values are put in exactly as their getters return them, with no text
        // conversion.
        mParams.put("edit_duration", videoSendInfo.getEdit_duration());
        mParams.put("sticker_count", videoSendInfo.getSticker_count());
        mParams.put("filter_count", videoSendInfo.getFilter_count());
        mParams.put("filter_id", videoSendInfo.getFilter_id());
    }
}
