/*
 * Wraps one video id string, private and fixed once the constructor has run.
 */
package com.talvetra.honeyapp.clip;

public class VideoIdEvent extends BaseEvent {

    private String videoId;

    public VideoIdEvent(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }
}
