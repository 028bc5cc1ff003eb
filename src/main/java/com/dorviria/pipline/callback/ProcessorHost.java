package com.dorviria.pipline.callback;

import com.core.glcore.util.AudioFrame;

/**
 * Frames pass through FrameFilter, and frame progress and status changes are reported through the
 * two listeners.
 */
public interface ProcessorHost {

    interface StatusListener {

        /**
         * 状态回调
         */
        void onStatus(Object owner, int what, int extra);
    }

    interface FrameListener {

        /**
         * Frame回调
         */
        void onFrame(Object owner, int eosTag, int frameTs);
    }

    /**
     * apply returns the AudioFrame to use in place of source.
     */
    interface FrameFilter {

        /**
         * 应用过滤
         */
        AudioFrame apply(AudioFrame source);
    }

    /**
     * 设置过滤
     */
    void setFrameFilter(FrameFilter filter);
}
