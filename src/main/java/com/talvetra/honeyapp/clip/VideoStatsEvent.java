/*
 * Carries a video id with optional play count and pubTime ints.
 */
package com.talvetra.honeyapp.clip;

public class VideoStatsEvent extends BaseEvent {

    private String videoId;
    private int playCount;
    private int pubTime;

    /**
     * With only an id, playCount and pubTime stay 0, so a receiver cannot tell zero stats from
     * stats not given.
     */
    public VideoStatsEvent(String videoId) {
        this.videoId = videoId;
    }

    public VideoStatsEvent(String videoId, int playCount, int pubTime) {
        this.videoId = videoId;
        this.playCount = playCount;
        this.pubTime = pubTime;
    }

    public String getVideoId() {
        return videoId;
    }

    public int getPlayCount() {
        return playCount;
    }

    public int getPubTime() {
        return pubTime;
    }
}
