package com.talvetra.moment.mediautils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stretches 16-bit PCM in time by resampling: ratio 2 makes it twice as long (and lower), 0.5 half
 * as long. Each channel is interpolated linearly between neighbouring samples.
 */
public class AudioResampleUtils {
    private int sampleRate;
    private int channels = 1;
    private int bitsPerSample = 16;

    public void init(int sampleRate, int channels, int bitsPerSample) {
        this.sampleRate = sampleRate;
        this.channels = channels <= 0 ? 1 : channels;
        this.bitsPerSample = bitsPerSample <= 0 ? 16 : bitsPerSample;
    }

    /**
     * Writes the stretched samples of the first size bytes of in to out from position 0, leaves out
     * at position 0, and returns the number of bytes written (0 when nothing fits).
     */
    public int resample(ByteBuffer in, int size, float ratio, ByteBuffer out) {
        if (bitsPerSample != 16 || ratio <= 0) {
            return 0;
        }
        int frameBytes = 2 * channels;
        int inFrames = size / frameBytes;
        if (inFrames == 0) {
            return 0;
        }
        int outFrames = (int) (inFrames * ratio);
        int outBytes = Math.min(outFrames * frameBytes, out.capacity() / frameBytes * frameBytes);
        outFrames = outBytes / frameBytes;
        ByteBuffer src = in.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer dst = out.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < outFrames; i++) {
            float pos = i / ratio;
            int i0 = Math.min((int) pos, inFrames - 1);
            int i1 = Math.min(i0 + 1, inFrames - 1);
            float frac = pos - i0;
            for (int c = 0; c < channels; c++) {
                short s0 = src.getShort(i0 * frameBytes + c * 2);
                short s1 = src.getShort(i1 * frameBytes + c * 2);
                dst.putShort(i * frameBytes + c * 2, (short) Math.round(s0 + (s1 - s0) * frac));
            }
        }
        out.position(0);
        return outBytes;
    }
}
