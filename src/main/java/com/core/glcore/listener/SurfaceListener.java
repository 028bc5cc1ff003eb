package com.core.glcore.listener;

import android.view.SurfaceView;

/**
 * 反馈新的一帧
 */
public interface SurfaceListener
{
    /**
     * 反馈新的一帧
     * @param timestamp 时间戳
     * @param textureId 纹理id
     */
    void onFrame(long timestamp, int textureId);

    /**
     * 反馈新的一帧
     * @param timestamp 时间戳
     * @param view 渲染输出view
     * @param textureId 视频源的纹理id
     * @param texTransformId 纹理的变换矩阵
     */
    void onFrameOnSurface(long timestamp, SurfaceView view, int textureId, int texTransformId);
}
