/*
 * Declares the contract of an output stage that takes rendered frames and audio from the pipeline.
 * It exposes a Surface to draw into, takes its configuration through setters, prepare and reset,
 * and is driven by drawNow, stop and destroy. getBaseFilter gives callers the shared base class
 * when there is one; NullMediaFilter returns null.
 */
package com.dorviria.pipline.api;

import android.opengl.EGLContext;
import android.view.Surface;

import com.core.glcore.util.AudioFrame;
import com.talvetra.moment.model.FrameBuffer;
import com.dorviria.pipline.GlRender;
import com.dorviria.pipline.api.buffer.BufferWrap;
import com.dorviria.pipline.config.RecordParameters;
import com.dorviria.pipline.recorder.BaseMediaFilter;

import java.nio.ByteBuffer;

/**
 * 输出文件核心引擎
 */
public interface MediaFilter {


     /**
      * Coarse state reported by getState; BaseMediaFilter keeps it in engineState, which starts at
      * STOP.
      */
     enum FilterState{
        START,
        STOP,
        WAIT
    }

    /**
     * 输出到Surface
     */
    Surface getSurface();

    /**
     * 视频
     * @param min 间隔帧
     * @param smoothing 平滑帧
     */
    void setInterval(int min, int smoothing);

    /**
     * In BaseMediaFilter this value becomes an offset from the wall clock, so getTimestamp later
     * returns it advanced by the time elapsed since this call.
     */
    void setTimeOffset(long time);

    void setFrameBuffer(FrameBuffer apFrameBuffer);

    void setBufferWrap( BufferWrap bufferWrap);

    void setParameters(RecordParameters mRecordParameters);

    /**
     * EGL 环境开始
     * @param mRecordParameters
     * @param context
     */
    void prepare(RecordParameters mRecordParameters, EGLContext context);

    void reset(GlRender render, RecordParameters parameters);

    void setSei(String sei);

    void setFrameData(ByteBuffer mVideoBuffer);

    BaseMediaFilter getBaseFilter();

    void setEnabled(boolean isReverse);

    FilterState getState();

    boolean isRecording();

    void stop();

    void drawNow();

    public long getTimestamp();

    void destroy();

    /** Captured audio for the recording; filters that record their own audio ignore it. */
    void processAudio(AudioFrame samples);
}
