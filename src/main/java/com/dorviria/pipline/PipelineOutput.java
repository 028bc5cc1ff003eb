/*
 * Pairs a render node with the screen endpoint its output goes to, and turns mirroring off on the
 * endpoint each time one is assigned.
 */
package com.dorviria.pipline;

import android.support.annotation.NonNull;

import com.dorviria.pipline.api.node.RenderNode;

import project.android.imageprocessing.render.ScreenEndPoint;
import project.android.imageprocessing.source.TextureSource;

public class PipelineOutput {
    private RenderNode outputRenderer; // 输出节点
    private ScreenEndPoint endPoint; // 输出端点

    public PipelineOutput(RenderNode mOutputRenderer, ScreenEndPoint mScreemEndPoint){
        this.outputRenderer = mOutputRenderer;
        this.endPoint = mScreemEndPoint;
        // A null endpoint is kept as is; mirroring is switched off only when one is present.
        if(this.endPoint != null){
            this.endPoint.setMirror(false);
        }
    }

    /**
     * 设置输出端点
     * @param mScreemEndPoint 端点
     */
    public void setEndPoint(@NonNull ScreenEndPoint mScreemEndPoint) {
        this.endPoint = mScreemEndPoint;
        if(this.endPoint != null){
            this.endPoint.setMirror(false);
        }
    }

    /**
     * 输出节点
     * @return 输出节点
     */
    public RenderNode getOutputRenderer() {
        return outputRenderer;
    }

    /**
     * 输出节点的渲染目标
     * @return 输出型渲染目标
     */
    public TextureSource getRenderTarget(){
        // Delegates to the node, so it throws NullPointerException after release or when built
        // with a null renderer.
        return this.outputRenderer.getRenderTarget();
    }

    /**
     * 输出端点
     * @return 输出端点
     */
    public ScreenEndPoint getEndPoint() {
        return endPoint;
    }

    public void release(){
        // Only drops this object's references; the node and endpoint themselves are not released
        // here.
        endPoint = null;
        outputRenderer = null;
    }
}
