/*
 * Holds the settings for one video processing job as plain mutable fields, each with its own
 * getter and setter: the source video's duration, path and size, the target size and bitrate, and
 * the paths for output and temporary files. Nothing is checked or derived, so zero, negative or
 * null values are stored as given, and unset fields keep Java defaults of 0 or null.
 */
package com.dorviria.mcamera.videoencoder;

/**
 * The class has no synchronization, so an instance shared across threads needs outside
 * coordination.
 */
public class ProcessParam {
    /**
     * 视频时长
     */
    private long videoDuration;
    /**
     * 视频路径
     */
    private String videoPath;
    /**
     * 视频宽度
     */
    private int videoWidth;
    /**
     * 视频高度
     */
    private int videoHeight;
    /**
     * 输出视频宽
     */
    private int outPutWidth;
    /**
     * 输出视频高
     */
    private int outPutHeight;
    /**
     * 输出码率
     */
    private long outputBitrate;
    /**
     * 输出路径
     */
    private String outputPath;
    /**
     * 缓存路径
     */
    private String tempPath;
    /**
     * 输出视频码率
     */
    private int bitrate;

    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public int getOutPutHeight() {
        return outPutHeight;
    }

    public void setOutPutHeight(int outPutHeight) {
        this.outPutHeight = outPutHeight;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getOutPutWidth() {
        return outPutWidth;
    }

    public void setOutPutWidth(int outPutWidth) {
        this.outPutWidth = outPutWidth;
    }

    public long getOutputBitrate() {
        return outputBitrate;
    }

    public void setOutputBitrate(long outputBitrate) {
        this.outputBitrate = outputBitrate;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String pOutputPath) {
        this.outputPath = pOutputPath;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String pTempPath) {
        this.tempPath = pTempPath;
    }

    public int getBitrate() {
        return bitrate;
    }

    /**
     * Ints cap at 2147483647, so larger bitrates fit only in the long outputBitrate field.
     */
    public void setBitrate(int pBitrate) {
        this.bitrate = pBitrate;
    }
}
