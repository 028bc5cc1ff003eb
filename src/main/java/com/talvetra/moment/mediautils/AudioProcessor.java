package com.talvetra.moment.mediautils;

import com.core.glcore.util.DebugLog;
import com.talvetra.moment.model.FrameBuffer;

/**
 * audio processor base class
 *
 */
public abstract class AudioProcessor {

    /**audio pts offset when seekTo occurs*/
    protected long seekOffset;

    protected int sampleRate;

    protected int bitsPerSample;

    protected int channels;

    /**
     * Subclasses read these fields when preparing and processing frames, so the format should be
     * set before prepare().
     */
    public void setAudioInfo(int sampleRate,int bitsPerSample,int channels){
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.channels = channels;
        DebugLog.log("setAudioInfo","setAudioInfo bits"+bitsPerSample+"sampleRate"+sampleRate);
    };

    /**
     * The default prepare() and reset() hold no state and always report success.
     */
    protected boolean prepare(){

        return true;
    }
    protected boolean reset(){

        return true;
    }

    /**
     *
     * @param buffer audio packet data buffer
     * @param size audio packet data size
     * @param presentationTimeUs audio packet pts
     */
    public  abstract FrameBuffer processFrame(FrameBuffer buffer, int size, long presentationTimeUs);

    /**
     * AudioScaleProcessor multiplies seekTime by 1000 and adds it to microsecond pts, so it treats
     * seekTime as milliseconds.
     */
    public abstract void seekTo(long seekTime);

    public abstract void release();
}
