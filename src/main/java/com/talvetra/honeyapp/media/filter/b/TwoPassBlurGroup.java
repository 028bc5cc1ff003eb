/*
 * Same horizontal-then-vertical directional blur as SmallBlurGroup, but each pass steps a full
 * texel instead of half a texel, so its step is twice as large.
 */
package com.talvetra.honeyapp.media.filter.b;

import com.talvetra.honeyapp.media.filter.DirectionalBlurFilter;

/**
 * 两趟模糊
 */
public class TwoPassBlurGroup extends project.android.imageprocessing.filter.FilterGroup {
  DirectionalBlurFilter horizontalBlur; //水平方向模糊算子
  DirectionalBlurFilter verticalBlur; //垂直方向模糊算子
  int width;
  int height;

  public TwoPassBlurGroup(int width, int height) {
    this.height = height;
    this.width = width;
    horizontalBlur = new DirectionalBlurFilter();
    verticalBlur = new DirectionalBlurFilter();

    // Example: width 540 gives a horizontal step of 1 / 540, about 0.00185; ComposeFilterGroup
    // builds this group at half its own size.
    horizontalBlur.setTexelOffset(1f / this.width, 0f);
    verticalBlur.setTexelOffset(0f, 1f / this.height);

    horizontalBlur.addTarget(verticalBlur);
    verticalBlur.addTarget(this);

    registerInitialFilter(horizontalBlur);
    registerTerminalFilter(verticalBlur);
  }

  private void setupSinglePass() {
    horizontalBlur.addTarget(this);
    registerInitialFilter(horizontalBlur);
    registerTerminalFilter(horizontalBlur);
  }
}
