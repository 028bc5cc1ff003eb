/*
 * Wraps an overlay in one group filter. The group's input reaches both a NormalFilter and the
 * given overlay, and a BlendFilter combines them, taking the NormalFilter at slot 0 and the
 * overlay at slot 1. The result leaves through the group, and position changes and lifecycle calls
 * are forwarded to the members.
 */
package com.dorviria.pipline.filter;

import android.graphics.PointF;

import project.android.imageprocessing.render.BlendFilter;
import project.android.imageprocessing.render.OverlayFilter;
import project.android.imageprocessing.filter.basic.NormalFilter;
import project.android.imageprocessing.filter.FilterGroup;

/**
 * 将叠加滤镜封装成组滤镜的形式, 便于外部进行调用
 */
public class OverlayGroupFilter extends FilterGroup {

    private OverlayFilter overlayFilter;
    private BlendFilter blendFilter;

    public OverlayGroupFilter(OverlayFilter overlayFilter) {
        this.overlayFilter = overlayFilter;

        NormalFilter normalFilter = new NormalFilter();
        blendFilter = new BlendFilter();

        normalFilter.addTarget(blendFilter);
        overlayFilter.addTarget(blendFilter);
        // The slot numbers fix which input the blend treats as first and second, so swapping them
        // changes the result.
        blendFilter.registerFilterLocation(normalFilter, 0);
        blendFilter.registerFilterLocation(overlayFilter, 1);

        // Routes the blend output to the group, so it becomes the group's output.
        blendFilter.addTarget(this);

        registerInitialFilter(normalFilter);
        registerInitialFilter(overlayFilter);
        registerTerminalFilter(blendFilter);
    }

    public void setOverlayPosition(float width, float height, PointF center, float rotation) {
        if (overlayFilter != null) {
            overlayFilter.setOverlayPosition(width, height, center, rotation);
        }
    }

    @Override
    public String toString() {
        // Describes the group by its overlay when one is set.
        return overlayFilter != null ? overlayFilter.toString() : super.toString();
    }

    @Override
    public void destroy() {
        super.destroy();
        // The group destroys the overlay passed to its constructor, together with its own blend
        // filter.
        overlayFilter.destroy();
        blendFilter.destroy();
    }

    @Override
    public void releaseFrameBuffer() {
        super.releaseFrameBuffer();
        if (null != overlayFilter) {
            overlayFilter.releaseFrameBuffer();
        }
        if (null != blendFilter) {
            blendFilter.releaseFrameBuffer();
        }
    }
}
