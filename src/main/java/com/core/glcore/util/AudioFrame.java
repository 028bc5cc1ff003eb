package com.core.glcore.util;

/** A block of captured PCM samples and its capture time. */
public class AudioFrame {
    public byte[] data;
    public int size;
    public int sampleRate;
    public int channels;
    public long timestampUs;

    public AudioFrame(byte[] data, int size, int sampleRate, int channels, long timestampUs) {
        this.data = data;
        this.size = size;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.timestampUs = timestampUs;
    }
}
