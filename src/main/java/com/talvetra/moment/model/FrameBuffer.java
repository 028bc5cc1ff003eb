/*
 * Pairs a byte buffer with a MediaCodec.BufferInfo and a track index. The info object is made once
 * and each setter overwrites it in place, so one holder can be reused from packet to packet. The
 * Data and Buffer accessors share one field, and so do the Info and BufferInfo accessors.
 */
package com.talvetra.moment.model;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/** One media packet: its bytes and the codec's description of them (size, offset, time, flags). */
public class FrameBuffer {
    private ByteBuffer buffer;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private int trackIndex;

    public FrameBuffer(int size) {
        buffer = ByteBuffer.allocate(size);
    }

    public FrameBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public ByteBuffer getData() {
        return buffer;
    }

    public void setData(ByteBuffer data) {
        this.buffer = data;
    }

    public MediaCodec.BufferInfo getInfo() {
        return info;
    }

    public MediaCodec.BufferInfo getBufferInfo() {
        return info;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setInfo(int size, int offset, int trackIndex, long presentationTimeUs, int flags) {
        // BufferInfo.set takes the offset first and the size second, so the two arguments appear
        // in the reverse of this method's parameter order.
        info.set(offset, size, presentationTimeUs, flags);
        this.trackIndex = trackIndex;
    }

    public void setBufferInfo(int size, int offset, int trackIndex, long presentationTimeUs, int flags) {
        setInfo(size, offset, trackIndex, presentationTimeUs, flags);
    }

    /**
     * Copies all four codec fields and leaves the track index as it was.
     */
    public void setBufferInfo(MediaCodec.BufferInfo bufferInfo) {
        info.set(bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);
    }
}
