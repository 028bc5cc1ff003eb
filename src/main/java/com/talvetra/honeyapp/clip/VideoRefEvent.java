/*
 * Wraps one video id string; same shape as VideoIdEvent under another class name.
 */
package com.talvetra.honeyapp.clip;

public class VideoRefEvent extends BaseEvent {

    private String videoId;

    public VideoRefEvent(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }
}
