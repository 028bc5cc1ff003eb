/*
 * Holds one video's identity and counters for a report or operation dialog; the constructor sets
 * every value, and the getters only read them back.
 */
package com.talvetra.honeyapp.clip;

/**
 * The video a report or operation dialog acts on. open is 1 for a public video.
 */
public class VideoReportData {

    private String videoId;
    private int playCount;
    private int uploadTime;
    private int open;
    private String logId;

    /**
     * The three ints come in the order playCount, uploadTime, open, so swapping two of them still
     * compiles but mixes up the values.
     */
    public VideoReportData(String videoId, int playCount, int uploadTime, int open, String logId) {
        this.videoId = videoId;
        this.playCount = playCount;
        this.uploadTime = uploadTime;
        this.open = open;
        this.logId = logId;
    }

    public String getVideoId() {
        return videoId;
    }

    public int getPlayCount() {
        return playCount;
    }

    public int getUploadTime() {
        return uploadTime;
    }

    public int getOpen() {
        return open;
    }

    public String getLogId() {
        return logId;
    }
}
