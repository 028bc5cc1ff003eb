package com.dorviria.pipline;

import android.support.annotation.NonNull;

import com.dorviria.pipline.api.node.RenderNode;

import project.android.imageprocessing.render.f_2;
import project.android.imageprocessing.d.b_2;

public class PipelineOutput {
    private RenderNode outputRenderer; // 输出节点
    private f_2 endPoint; // 输出端点

    /**
     * A non-null end point gets d(false) here, the same call setEndPoint makes. Null is accepted.
     */
    public PipelineOutput(RenderNode mOutputRenderer, f_2 mScreemEndPoint){
        this.outputRenderer = mOutputRenderer;
        this.endPoint = mScreemEndPoint;
        if(this.endPoint != null){
            this.endPoint.d(false);
        }
    }

    /**
     * 设置输出端点
     * @param mScreemEndPoint 端点
     */
    public void setEndPoint(@NonNull f_2 mScreemEndPoint) {
        // Replacing the end point does not touch the previous one.
        this.endPoint = mScreemEndPoint;
        if(this.endPoint != null){
            this.endPoint.d(false);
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
    public b_2 getRenderTarget(){
        // Throws NullPointerException after release(), since outputRenderer is then null.
        return this.outputRenderer.getTarget();
    }

    /**
     * 输出端点
     * @return 输出端点
     */
    public f_2 getEndPoint() {
        return endPoint;
    }

    /**
     * Only drops references. Nothing is freed here.
     */
    public void release(){
        endPoint = null;
        outputRenderer = null;
    }
}
