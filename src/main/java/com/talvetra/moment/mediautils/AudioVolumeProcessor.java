/*
 * Scales 16-bit PCM audio by a volume factor. Each packet is copied into a reusable buffer, every
 * sample is multiplied and clamped, and the FrameBuffer is pointed at that buffer. Since the
 * buffer is reused, a returned frame's data is overwritten by the next call.
 */
package com.talvetra.moment.mediautils;

import java.nio.ByteBuffer;

import com.talvetra.moment.model.FrameBuffer;

public class AudioVolumeProcessor extends AudioProcessor {

    /**
     * Shared output buffer. It grows only when a larger packet arrives.
     */
    private ByteBuffer buffer;
    private byte[] tempBytes;
    private float volume = 1.0f;

    public void flush(){

    }

    public void setVolume(float ratio){
       volume = ratio;
    }

    @Override
    public  FrameBuffer processFrame(FrameBuffer inBuffer, int size, long pts) {
        if (buffer == null || size > buffer.capacity()) {
            buffer = ByteBuffer.allocate(size);
        }
        ByteBuffer inBuf = inBuffer.getBuffer();
        inBuf.position(0);
        // Copies exactly size bytes, so the input's own data is never scaled in place.
        inBuf.get(buffer.array(),0,size);
        buffer.position(0);
        applyVolume(buffer, buffer.remaining(), volume);
        buffer.position(0);
        inBuffer.setBuffer(buffer);
        return inBuffer;
    }

    @Override
    public void release() {
        buffer = null;
        tempBytes = null;
        volume = 1.0f;

    }

    @Override
    public void seekTo(long l) {

    }


    /**
     * Reads framelen bytes from the buffer's position and writes the scaled samples back from
     * index zero. A null buffer or zero length returns null and does nothing.
     */
    private ByteBuffer applyVolume(ByteBuffer frameAudio, int framelen,
                                   float volume) {
        if (frameAudio == null || framelen == 0) {
            return null;
        } else {
            if (tempBytes == null || tempBytes.length < framelen) {
                tempBytes = new byte[framelen];
            }

            byte[] byteFrameAudio = tempBytes;
            frameAudio.get(byteFrameAudio, 0, framelen);
            short dateMix = 0;
            // 16-bit little-endian PCM samples
            for (int i = 0; i < framelen / 2; i++) {
                // The odd byte is the high half: bytes 0x34, 0x12 give the sample 0x1234.
                short dateL = byteFrameAudio[i * 2 + 1];
                short dateR = byteFrameAudio[i * 2];
                dateL = (short) ((dateL << 8) & 0xff00);
                dateR = (short) (dateR & 0xff);
                dateMix = (short) (dateL | dateR);
                // Products past the short range are clamped to its limits before casting back
                // to short; e.g. 20000 * 2 becomes 32767.
                dateMix = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, dateMix * volume));
                byteFrameAudio[i * 2 + 1] = (byte) ((dateMix >> 8) & 0xff);
                byteFrameAudio[i * 2] = (byte) (dateMix & 0xFF);
            }

            frameAudio.clear();
            frameAudio.put(byteFrameAudio);
            frameAudio.rewind();

            return frameAudio;
        }
    }
}
