/*
 * Keeps a render's sizes, video bitrate, frame rate and camera index in mutable fields with plain
 * getters and setters. obtain gives a fresh instance with the defaults, while the CameraConfig
 * subclass offers one shared instance. Setters store the given Size reference as is and accept
 * null.
 */
package com.core.glcore.config;

import com.talvetra.honeyapp.player.Size;

/** Sizes and rates of a render: the video (visual) size, the encoder's, the preview's and the target's. */
public class MRConfig {
    protected Size videoSize = new Size(720, 1280);
    protected Size encodeSize = new Size(720, 1280);
    /**
     * Only the preview default is 1280x720; the video, encode and target sizes default to
     * 720x1280.
     */
    protected Size previewSize = new Size(1280, 720);
    protected Size targetSize = new Size(720, 1280);
    /**
     * 3 * 1024 * 1024 = 3,145,728.
     */
    protected int videoBitrate = 3 * 1024 * 1024;
    protected int frameRate = 30;
    protected int cameraIndex;

    /**
     * Each call returns a new instance, unlike CameraConfig.getInstance.
     */
    public static MRConfig obtain() {
        return new MRConfig();
    }

    public Size getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(Size size) {
        videoSize = size;
    }

    /** The visual size is the size of the video that is drawn. */
    public void setVisualSize(Size size) {
        // Writes the same field as setVideoSize, so getVideoSize returns whichever of the two was
        // called last.
        videoSize = size;
    }

    public Size getEncodeSize() {
        return encodeSize;
    }

    public void setEncodeSize(Size size) {
        encodeSize = size;
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public void setPreviewSize(Size size) {
        previewSize = size;
    }

    public Size getTargetSize() {
        return targetSize;
    }

    public void setTargetSize(Size size) {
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
