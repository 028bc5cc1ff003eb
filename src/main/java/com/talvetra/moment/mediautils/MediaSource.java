package com.talvetra.moment.mediautils;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.core.glcore.egl.GlContext;
import com.talvetra.moment.model.MediaCallbacks;

/**
 * A media file of a timeline: its video and audio tracks and their formats. The player decodes
 * from extractors the source makes.
 */
public abstract class MediaSource {
    protected GlContext glContext;
    protected MediaCallbacks.OnErrorListener errorListener;
    protected int index;
    protected boolean looping;
    protected int sampleRate;
    protected int bitDepth;
    protected int channels;

    /** Opens the file; flags pick the tracks (1 video, 16 audio). */
    public abstract boolean open(String path, int flags);

    public abstract MediaExtractor createExtractor();

    public abstract int getVideoTrack();

    public abstract int getAudioTrack();

    public abstract MediaFormat getVideoFormat();

    public abstract MediaFormat getAudioFormat();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getRotation();

    /** Microseconds. */
    public abstract long getDuration();

    public abstract void release();

    public float getRatio() {
        return getHeight() == 0 ? 0f : (float) getWidth() / getHeight();
    }

    public void setGlContext(GlContext glContext) {
        this.glContext = glContext;
    }

    public GlContext getGlContext() {
        return glContext;
    }

    /** The PCM format the edit works in. */
    public void setAudioInfo(int sampleRate, int bitDepth, int channels) {
        this.sampleRate = sampleRate;
        this.bitDepth = bitDepth;
        this.channels = channels;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setOnErrorListener(MediaCallbacks.OnErrorListener listener) {
        errorListener = listener;
    }
}
