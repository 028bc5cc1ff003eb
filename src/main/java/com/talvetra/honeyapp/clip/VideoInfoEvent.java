/*
 * Carries a single VideoInfo reference, set in the constructor and replaceable by setVideoInfo;
 * receivers see the sender's object, not a copy.
 */
package com.talvetra.honeyapp.clip;

import com.talvetra.honeyapp.db.bean.VideoInfo;

public class VideoInfoEvent extends BaseEvent {


    private VideoInfo videoInfo;

    public VideoInfoEvent(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }
}
