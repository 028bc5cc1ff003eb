/*
 * Declares a node bound to a GlRender at a texture index, exposing the TextureSource it renders
 * into.
 */
package com.dorviria.pipline.api.node;

import com.dorviria.pipline.GlRender;

import project.android.imageprocessing.source.TextureSource;

/**
 * 渲染节点
 */
public interface RenderNode {

    void setRender(GlRender render);

    void setTextureIndex(int index);

    TextureSource getRenderTarget();
}
