/*
 * Declares start, stop and release for an output that can reconnect, with a timeout and a listener
 * told the attempt count and the filter being retried.
 */
package com.dorviria.pipline.api;

import com.dorviria.pipline.recorder.BaseMediaFilter;

/**
 * 重连的基本操作
 */
public interface PipelineController {

    public interface ReconnectListener {

        void onReconnect(int count, BaseMediaFilter mediaFilter);

    }

    void start();

    void stop();

    void release();

    void setReconnectTimeout(int mTimeOut);

    void setReconnectListener(ReconnectListener l);

    void setEngine(PipelineEngine engine);
}
