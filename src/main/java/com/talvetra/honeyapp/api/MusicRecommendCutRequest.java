/*
 * Requests music recommendations for video cutting from /music/recommend/cut, sending the tags,
 * video and audio info, style and tab as given.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.MusicRecommendIndex;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.molive.account.UserManager;

/**
 * <p>
 * 裁剪视频下推荐音乐
 * Url:/music/recommend/cut
 * <p>
 * 裁剪视频下推荐音乐
 */
public class MusicRecommendCutRequest extends ApiRequest<MusicRecommendIndex> {

    public MusicRecommendCutRequest(String tags, String video_infos, String audio_info, String style, String tab) {
        super("/music/recommend/cut");
        // The session id is sent as an explicit SessionId form parameter taken from UserManager.
        mParams.put("SessionId", UserManager.getInstance().getSessionId());
        // The tags argument is sent under the key tag_ids.
        mParams.put("tag_ids", tags);
        mParams.put("video_infos", video_infos);
        mParams.put("audio_info", audio_info);
        mParams.put("style", style);
        mParams.put("tab", tab);
        // duration is always sent as an empty string.
        mParams.put("duration", "");
    }

    public enum CutFilter {
        NONE,
        NIPPON,
        BLACKANDWHITE,
        HYPNOTISED,
        MOTION,
        LANDSCAPE
    }

    public enum CutMode {
        AUTO,
        FREE
    }
}
