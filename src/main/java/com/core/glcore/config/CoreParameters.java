/*
 * Plain public fields with defaults and no logic, read and written directly by whoever runs a
 * recording or encoding session.
 */
package com.core.glcore.config;

/** The sizes, rates and sources of one recording or encoding session. */
public class CoreParameters {
    /**
     * Preview, encode and video defaults are 1280x720, while the visual size below swaps the same
     * two numbers to 720x1280.
     */
    public int previewWidth = 1280;
    public int previewHeight = 720;
    public int encodeWidth = 1280;
    public int encodeHeight = 720;
    public int videoWidth = 1280;
    public int videoHeight = 720;
    public int visualWidth = 720;
    public int visualHeight = 1280;
    public int viewWidth;
    public int viewHeight;
    public int targetWidth;
    public int targetHeight;
    public int offsetX;
    public int offsetY;
    public int videoFrameRate = 30;
    public int frameRate = 30;
    public int iFrameInterval = 1;
    /**
     * 3 * 1024 * 1024 = 3,145,728.
     */
    public int videoBitrate = 3 * 1024 * 1024;
    public int videoRotation;
    public int audioBitrate = 64000;
    public int decoderMode = -1;
    public int faceDetectMode;
    public int videoDataSource = -1;
    public int audioDataSource = -1;
    public int audioSampleRate = 44100;
    public int audioChannels = 1;
    public int audioFormat = 5;
    public int captureFrameRate = 20;
    public int captureResolutionLevel = 2;
    public int cameraFacing;
    /**
     * 1280 / 720 = 1.7777778, the ratio of the default 1280x720 sizes.
     */
    public float aspectRatio = 1.7777778f;
    public boolean customResolution;
    public long renderWaitTimeout = 1000;
}
