/*
 * Declares the GL rendering side: it builds a GlRender from a GLRenderer source, keeps it for
 * getRender, and takes the output filter, frame filter, parameters and face detector.
 */
package com.dorviria.pipline.api;

import com.dorviria.pipline.GlRender;
import com.dorviria.pipline.config.RecordParameters;
import com.dorviria.pipline.callback.ProcessorHost;
import com.welnotec.FaceDetectInterface;

import project.android.imageprocessing.GLRenderer;

/**
 * Gl渲染上的所有操作
 */
public interface RenderHost {


    /**
     * 创建Render
     */
    GlRender createRender(GLRenderer source);

    void setMediaFilter(MediaFilter mGLShowFilter);

    void setFrameFilter(ProcessorHost.FrameFilter frameFilter);

    void setParameters(RecordParameters parameters);

    void init();

    void setFaceDetector(FaceDetectInterface mFaceDetect);

    void setTag(Object adapter);

    GlRender getRender();

    void setSource(GLRenderer imageSource);
}
