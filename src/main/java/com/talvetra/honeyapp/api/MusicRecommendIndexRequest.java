/*
 * Requests music recommendations for video editing from /music/recommend/index, sending tag_ids,
 * the video info under the key videeo_infos, and audio_info.
 */
package com.talvetra.honeyapp.api;

import android.support.annotation.Nullable;

import com.talvetra.honeyapp.api.beans.MusicRecommendIndex;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * <p>
 * 编辑视频下推荐音乐
 * Url:/music/recommend/index
 * <p>
 * 编辑视频下推荐音乐
 */
public class MusicRecommendIndexRequest extends ApiRequest<MusicRecommendIndex> {
    public MusicRecommendIndexRequest(String tag_ids, String video_infos, String audio_info, @Nullable String style, @Nullable String tabs) {
        super("/music/recommend/index");
        mParams.put("tag_ids", tag_ids);
        mParams.put("videeo_infos", video_infos);
        mParams.put("audio_info", audio_info);
        // style is added only when it is non-null and non-empty, so a null or "" style is left out
        // of the form entirely.
        if (style != null && !style.isEmpty())
            mParams.put("style", style);
        // The tabs argument is sent under the key tab, and again only when it is non-empty.
        if (tabs != null && !tabs.isEmpty())
            mParams.put("tab", tabs);
    }


    public enum DurationType {
        auto, second_10, second_30, free
    }

    public enum MoodType {
        Peaceful, Cheerful, Motivation
    }
}
