package com.talvetra.moment.mediautils;

import java.nio.Buffer;

public abstract class FrameProcessor {

    private int width = 0;
    private int height = 0;
    private int format = 0;

    /**
     * The fields are private, so subclasses cannot read back these values.
     */
    public void configure(int width, int height, int format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    /**
     * Ready by default. Subclasses override this to report readiness only after their own setup.
     */
    protected boolean isReady(){
        return true;
    };

    /**
     *
     * @param textureBuffer texture data buffer
     * @param size	texture data size
     * @param presentationTimeUs texture pts
     */
    public abstract void processFrame(Buffer textureBuffer,int size,long presentationTimeUs);

    public abstract void seekTo(long seekTime);

    public abstract void flush();
}
