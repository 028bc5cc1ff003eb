/*
 * Carries a list of VideoInfo; it starts as an empty ArrayList, so a receiver gets an empty list
 * rather than null unless setVideoInfoList replaced it with null.
 */
package com.talvetra.honeyapp.clip;

import com.talvetra.honeyapp.db.bean.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoInfoListEvent extends BaseEvent {

    private List<VideoInfo> videoInfoList = new ArrayList<>();

    public List<VideoInfo> getVideoInfoList() {
        return videoInfoList;
    }

    public void setVideoInfoList(List<VideoInfo> videoPathList) {
        this.videoInfoList = videoPathList;
    }
}
