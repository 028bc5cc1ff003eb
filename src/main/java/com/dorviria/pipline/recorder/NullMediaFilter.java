/*
 * Implements MediaFilter as an output that does nothing: every setter, lifecycle call and audio
 * delivery is ignored. Queries return empty values: a null Surface, false for recording, a zero
 * timestamp, and null for the base filter and the state.
 */
package com.dorviria.pipline.recorder;

import com.core.glcore.util.AudioFrame;

import android.opengl.EGLContext;
import android.view.Surface;

import com.talvetra.moment.model.FrameBuffer;
import com.dorviria.pipline.GlRender;
import com.dorviria.pipline.api.MediaFilter;
import com.dorviria.pipline.api.buffer.BufferWrap;
import com.dorviria.pipline.config.RecordParameters;

import java.nio.ByteBuffer;

/**
 * 空输出
 */
public class NullMediaFilter implements MediaFilter {
    @Override
    public Surface getSurface() {
        // Callers drawing to this filter must handle a null Surface.
        return null;
    }


    @Override
    public void stop() {

    }

    @Override
    public void drawNow() {

    }

    @Override
    public void prepare(RecordParameters mrCoreParameters, EGLContext context) {

    }

    @Override
    public void reset(GlRender mRender, RecordParameters parameters) {

    }

    @Override
    public void setParameters(RecordParameters mParameters) {

    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public void setTimeOffset(long offset) {

    }

    @Override
    public long getTimestamp() {
        // Always zero, unlike BaseMediaFilter, which offsets the wall clock.
        return 0;
    }

    @Override
    public void setSei(String media_sei) {

    }

    @Override
    public void setInterval(int min, int smoothing) {

    }

    @Override
    public void setEnabled(boolean isReverse) {

    }

    @Override
    public void setFrameData(ByteBuffer mVideoBuffer) {

    }

    @Override
    public void setFrameBuffer(FrameBuffer bitmapBuffer) {

    }

    @Override
    public void setBufferWrap(BufferWrap bufferWrap) {

    }

    @Override
    public BaseMediaFilter getBaseFilter() {
        // Null rather than a BaseMediaFilter, so code reaching reconnect or engine features
        // through getBaseFilter must check for it.
        return null;
    }

    @Override
    public FilterState getState() {
        // Null rather than a FilterState value, so a Java switch on getState() would throw a
        // NullPointerException.
        return null;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void processAudio(AudioFrame samples) {
        // A null filter records nothing.
    }
}
