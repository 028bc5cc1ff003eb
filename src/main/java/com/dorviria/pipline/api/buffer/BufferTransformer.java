/*
 * Declares a component that can be started and stopped and applies a pluggable BufferTransform,
 * which maps one FrameBuffer to another.
 */
package com.dorviria.pipline.api.buffer;

import com.talvetra.moment.model.FrameBuffer;

public interface BufferTransformer {
    void start();

    /**
     * 设置变换规则
     */
    void setTransform(BufferTransform transform);

    void stop();


    boolean isRunning();


    /**
     * 缓存变换规则定义
     */
    public interface BufferTransform {
        FrameBuffer transform(FrameBuffer frameBuffer);
    }

}
