package com.talvetra.moment.render;

import android.graphics.SurfaceTexture;

import com.talvetra.moment.model.Frame;

import project.android.imageprocessing.filter.BasicFilter;

/** Draws decoded video frames through a filter onto the current surface (screen or encoder). */
public interface FrameRenderer {
    void prepare(Object shareContext, Object surface);

    void setFrameSize(Frame frame, boolean mirror, int rotation);

    void setFilter(BasicFilter filter);

    /** Takes the frame just decoded into the texture. */
    void updateTexture(SurfaceTexture texture, int textureId);

    void drawFrame(long timeUs);

    /** Draws the last frame again into the encoder's surface. */
    void drawEncodeFrame();

    void release();
}
