/*
 * Pairs a video id with an int open value, both fixed at construction with getters only.
 */
package com.talvetra.honeyapp.clip;

public class VideoOpenEvent extends BaseEvent {

    private String videoId;
    private int open;

    public VideoOpenEvent(String videoId, int open) {
        this.videoId = videoId;
        this.open = open;
    }

    public String getVideoId() {
        return videoId;
    }

    public int getOpen() {
        return open;
    }
}
