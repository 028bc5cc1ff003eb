package com.core.glcore.config;

import com.talvetra.honeyapp.player.Size;

/** The camera's render settings, one for the app: preview and output size, bitrate, rate, camera. */
public class CameraConfig extends MRConfig {
    private static final CameraConfig INSTANCE = new CameraConfig();

    public static CameraConfig getInstance() {
        return INSTANCE;
    }

    /** The output (encoded) video size; the visual size follows it. */
    public void setOutputSize(Size size) {
        setEncodeSize(size);
        setVisualSize(size);
        setTargetSize(size);
    }

    public void setBitrate(int bitrate) {
        setVideoBitrate(bitrate);
    }

    public void setCameraId(int cameraId) {
        setCameraIndex(cameraId);
    }

    public int getCameraId() {
        return getCameraIndex();
    }
}
