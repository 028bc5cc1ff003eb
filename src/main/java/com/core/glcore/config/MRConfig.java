package com.core.glcore.config;

import com.talvetra.honeyapp.player.Size2;

/** Sizes and rates of a render: the video (visual) size, the encoder's, the preview's and the target's. */
public class MRConfig {
    protected Size2 videoSize = new Size2(720, 1280);
    protected Size2 encodeSize = new Size2(720, 1280);
    protected Size2 previewSize = new Size2(1280, 720);
    protected Size2 targetSize = new Size2(720, 1280);
    protected int videoBitrate = 3 * 1024 * 1024;
    protected int frameRate = 30;
    protected int cameraIndex;

    public static MRConfig obtain() {
        return new MRConfig();
    }

    public Size2 getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(Size2 size) {
        videoSize = size;
    }

    /** The visual size is the size of the video that is drawn. */
    public void setVisualSize(Size2 size) {
        videoSize = size;
    }

    public Size2 getEncodeSize() {
        return encodeSize;
    }

    public void setEncodeSize(Size2 size) {
        encodeSize = size;
    }

    public Size2 getPreviewSize() {
        return previewSize;
    }

    public void setPreviewSize(Size2 size) {
        previewSize = size;
    }

    public Size2 getTargetSize() {
        return targetSize;
    }

    public void setTargetSize(Size2 size) {
        targetSize = size;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public void setVideoBitrate(int bitrate) {
        videoBitrate = bitrate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getCameraIndex() {
        return cameraIndex;
    }

    public void setCameraIndex(int cameraIndex) {
        this.cameraIndex = cameraIndex;
    }
}
