/*
 * Request to /music/recommend/index that sends tag ids, video info and audio info, plus an
 * optional style and tab, and is typed to parse into MusicRecommendIndex.
 */
package com.talvetra.honeyapp.api.beans;

import android.support.annotation.Nullable;

import com.talvetra.honeyapp.api.request.ApiRequest;

public class HoneyRecommendCutRequest extends ApiRequest<MusicRecommendIndex> {

    public HoneyRecommendCutRequest(String tag_ids, String video_infos, String audio_info,
                                    @Nullable String style, @Nullable String tabs) {
        super("/music/recommend/index");
        mParams.put("tag_ids", tag_ids);
        mParams.put("videeo_infos", video_infos);
        mParams.put("audio_info", audio_info);
        // Style and tab are added only when non-null and non-empty, so passing null or "" leaves
        // the key out rather than sending an empty value.
        if (style != null && !style.isEmpty())
            mParams.put("style", style);
        if (tabs != null && !tabs.isEmpty())
            mParams.put("tab", tabs);

    }


    public enum AudioTab {
        second_1, second_10, second_30, free
    }

    public enum AudioStyle {
        Nippon, BlackAndWhite, Hypnotised, Motion, Landscape
    }

}
