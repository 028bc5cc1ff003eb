/*
 * Holds one FrameBuffer that one node sets and the next node reads back.
 */
package com.dorviria.pipline.api.buffer;

import com.talvetra.moment.model.FrameBuffer;

/** A packet handed between recorder nodes. */
public class BufferWrap {
    private FrameBuffer buffer;

    public FrameBuffer getBuffer() {
        return buffer;
    }

    public void setBuffer(FrameBuffer buffer) {
        this.buffer = buffer;
    }
}
