/*
 * Blurs in two directional passes, horizontal then vertical, each stepping half a texel of this
 * group's size, and outputs the result of the vertical pass.
 */
package com.talvetra.honeyapp.media.filter.b;

import com.talvetra.honeyapp.media.filter.DirectionalBlurFilter;

/**
 * 两趟模糊，水平模糊和垂直模糊两趟。
 */
public class SmallBlurGroup extends project.android.imageprocessing.filter.FilterGroup {
  DirectionalBlurFilter horizontalBlur; //水平方向模糊算子
  DirectionalBlurFilter verticalBlur;  //垂直方向模糊算子
  int width;
  int height;

  public SmallBlurGroup(int width, int height) {
    this.height = height;
    this.width = width;
    horizontalBlur = new DirectionalBlurFilter();
    verticalBlur = new DirectionalBlurFilter();

    horizontalBlur.setTexelOffset(0.5f / this.width, 0f); //水平分量为0.5f / this.width，垂直分量为0f
    // Example: height 960 gives a vertical step of 0.5 / 960, about 0.00052 in texture
    // coordinates; a zero size would make the step infinite.
    verticalBlur.setTexelOffset(0f, 0.5f / this.height);

    horizontalBlur.addTarget(verticalBlur);
    verticalBlur.addTarget(this);

    registerInitialFilter(horizontalBlur);
    registerTerminalFilter(verticalBlur);
  }

  /**
   * 单次模糊
   */
  private void setupSinglePass() {
    horizontalBlur.addTarget(this);
    registerInitialFilter(horizontalBlur);
    registerTerminalFilter(horizontalBlur);
  }
}
