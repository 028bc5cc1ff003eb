package com.dorviria.pipline;

import com.welnotec.MMCVInfo;

import project.android.imageprocessing.GLRenderer;

/** Asks a pipeline to draw a frame of one input, with the face data of that frame. */
public class PipelineHandler {
    private final Pipeline pipeline;
    private final GLRenderer input;
    private volatile MMCVInfo info;

    public PipelineHandler(Pipeline pipeline, GLRenderer input) {
        this.pipeline = pipeline;
        this.input = input;
    }

    public MMCVInfo getCVInfo() {
        return info;
    }

    public void processCVInfo(MMCVInfo info) {
        this.info = info;
        pipeline.requestFrame(input);
    }
}
