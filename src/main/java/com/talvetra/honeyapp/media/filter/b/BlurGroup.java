/*
 * Chains two DirectionalBlurFilter passes in a FilterGroup: input enters the horizontal pass, its
 * output feeds the vertical pass, and the vertical pass feeds the group.
 */
package com.talvetra.honeyapp.media.filter.b;

import com.talvetra.honeyapp.media.filter.DirectionalBlurFilter;

/**
 * 模糊算子: a horizontal then a vertical pass, two texels apart, at the given size.
 */
public class BlurGroup extends project.android.imageprocessing.filter.FilterGroup {
  DirectionalBlurFilter horizontalBlur;
  DirectionalBlurFilter verticalBlur;

  public BlurGroup(int width, int height) {
    horizontalBlur = new DirectionalBlurFilter();
    verticalBlur = new DirectionalBlurFilter();
    // Offsets are in texture coordinates, so 2 / width is two pixels; at width 720 that is about
    // 0.00278.
    horizontalBlur.setTexelOffset(2f / width, 0f);
    verticalBlur.setTexelOffset(0f, 2f / height);
    horizontalBlur.setRenderSize(width, height);
    verticalBlur.setRenderSize(width, height);

    horizontalBlur.addTarget(verticalBlur);
    verticalBlur.addTarget(this);

    registerInitialFilter(horizontalBlur);
    registerTerminalFilter(verticalBlur);
  }
}
