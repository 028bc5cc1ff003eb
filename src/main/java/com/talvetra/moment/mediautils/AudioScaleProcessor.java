/*
 * Changes audio speed frame by frame and restamps every output frame's pts from a running count of
 * PCM frames written, so timestamps stay continuous after speed changes. processFrame picks a
 * ratio from the speed section covering the current time, or from setRatio when none matches. At
 * ratio 1 it passes data through; otherwise it sends the data through the resampler that prepare
 * creates. setAudioInfo must run before prepare, because prepare starts the resampler with the
 * stored format. seekTo and reset set the frame count and pts base back to zero.
 */
package com.talvetra.moment.mediautils;

import java.nio.ByteBuffer;
import java.util.List;

import com.core.glcore.util.DebugLog;
import com.talvetra.moment.model.FrameBuffer;
import com.talvetra.moment.mediautils.model.MediaClip;
import com.talvetra.moment.mediautils.model.TimeScale;

public class AudioScaleProcessor extends AudioProcessor {

    private String tag ="AudioScaleProcessor";
    private float ratio = 1.0f;
    private List<TimeScale> speedSections;
    private long ptsBase = 0;
    private List<MediaClip> videoCuts;
    /**
     * Created once by prepare and used only when the ratio differs from 1, so prepare must run
     * before any scaled frame.
     */
    AudioResampleUtils resampler;
    /**
     * PCM frames emitted since the last format change, seek, reset or new speed sections; output
     * pts are derived from it.
     */
    private int frameCount = 0;
    /**
     * Reused output area for the resampler. It grows to eight times the input size whenever a
     * larger packet arrives.
     */
    private ByteBuffer scaleBuffer;
    private Object lock = new Object();
    /**
     * Bytes in one frame of all channels; 16 bits with 2 channels gives 4. Zero means no format
     * has been set yet.
     */
    private int bytesPerFrame = 0;




    public List<MediaClip> getVideoCuts() {
        return videoCuts;
    }

    public void setVideoCuts(List<MediaClip> videoCuts) {
        this.videoCuts = videoCuts;
    }

    public void setRatio(float ratio){
        this.ratio = ratio;
    }

    @Override
    public void setAudioInfo(int sampleRate, int bitsPerSample, int channels) {
        // On a format change, the time already written at the old sample rate goes into ptsBase,
        // so later pts keep rising. For example, 44100 frames at 44100 Hz adds 1,000,000 µs.
        if (bytesPerFrame == 0){
            ptsBase = 0;
        }else {
            // accumulate the duration written with the previous audio format
            ptsBase += (long)(frameCount*1.0f/this.sampleRate*1E6f);
        }
        frameCount = 0;
        super.setAudioInfo(sampleRate,bitsPerSample,channels);
        bytesPerFrame = 1*bitsPerSample*channels/8;
        DebugLog.log("setAudioInfo","setAudioInfo"+bytesPerFrame+"sampleRate"+sampleRate);
    }

    @Override
    public boolean prepare() {
        synchronized (lock) {
            if (resampler == null) {
                resampler = new AudioResampleUtils();
                // Uses whatever sampleRate, channels and bitsPerSample were stored before this
                // call.
                resampler.init(sampleRate, channels, bitsPerSample);
            }
            return true;
        }
    }

    public void setSpeedSections(List<TimeScale> speeds){
        synchronized (lock) {
            // New speed sections restart the frame count, so the next output pts falls back to
            // ptsBase.
            frameCount = 0;
            this.speedSections = speeds;
        }
    }

    @Override
    public  FrameBuffer processFrame(FrameBuffer inBuffer,int size,  long pts) {
        synchronized (lock) {
            float currentRatio = ratio;
            // With no speed sections and a ratio of 1, the input is returned untouched and
            // frameCount does not advance.
            if (speedSections != null || ratio != 1.0f) {
                DebugLog.log("processAudioFrame", "processAudioFrame" + pts + "seekStart" + seekOffset);
                float ratio = currentRatio;
                // The seek offset and the section bounds are multiplied by 1000 to match the
                // packet pts. The first section that contains the time wins.
                long checkPts = pts + seekOffset*1000;
                for (int i = 0; speedSections != null && speedSections.size() > 0 && i < speedSections.size(); i++) {
                    TimeScale sec = speedSections.get(i);
                    if (checkPts >= sec.getStart() * 1000L && checkPts <= sec.getEnd() * 1000L) {
                        // A section at speed 2 gives a ratio of 0.5.
                        ratio = 1.0f / (sec.getSpeed());
                        break;
                    }
                }
                DebugLog.log("processAudioFrame", "processAudioFrame ratio" + ratio);
                ByteBuffer buf = inBuffer.getBuffer();
                if (ratio == 1.0) {
                    buf.position(0);
                    int len = inBuffer.getBufferInfo().size;
                    // The pts is the output duration so far, not the input pts: 22050 frames at
                    // 44100 Hz gives 500000 µs past ptsBase.
                    long newPts = (long) (frameCount * 1.0f / sampleRate * 1E6f);
                    inBuffer.setBufferInfo(inBuffer.getBufferInfo().size, 0, 0, (ptsBase+newPts), 0);
                    frameCount += len / bytesPerFrame;
                    return inBuffer;

                } else {
                    if (scaleBuffer == null || size * 8 > scaleBuffer.capacity()) {
                        scaleBuffer = ByteBuffer.allocate(size * 8);
                    }
                    int outSize = resampler.resample(buf, size, ratio, scaleBuffer);
                    com.talvetra.moment.util.DebugLog.log(tag, "Audio processor scale ratio " + ratio + " pts " + pts +"size" + size + "outSize" + outSize);
                    if (outSize > 0) {
                        ByteBuffer out = ByteBuffer.allocate(outSize);
                        scaleBuffer.get(out.array());
                        scaleBuffer.position(0);
                        out.position(0);
                        long newPts = (long) (frameCount * 1.0f / sampleRate * 1E6f);
                        inBuffer.setBuffer(out);
                        inBuffer.setBufferInfo(outSize, 0, 0, (ptsBase+newPts), 0);
                        frameCount += outSize / bytesPerFrame;
                        return inBuffer;
                    }
                }
                // A resample that yields no bytes drops the frame, so callers must handle null.
                return null;
            }
            return inBuffer;
        }
    }
    @Override
    public void release() {

    }

    @Override
    public boolean reset(){
        frameCount =0;
        ptsBase = 0;
        seekOffset = 0;
        return super.reset();
    }


    @Override
    public void seekTo(long seekTime) {
        frameCount = 0;
        ptsBase = 0;
        seekOffset = seekTime;
    }
}
