/*
 * Blurs the input with a two-pass blur at full size, then blurs that result again at one half, one
 * quarter and one eighth of the size, and mixes all four into the group's output. Each smaller
 * blur reads fullBlur's output directly rather than the output of the next larger one, so the
 * three smaller blurs sit side by side, not in series.
 */
package com.talvetra.honeyapp.media.filter.b;

/**
 * 多尺寸模糊算子
 * multi-scale blur 多尺度模糊
 */
public class MultiScaleBlurGroup extends project.android.imageprocessing.filter.FilterGroup {
  SmallBlurGroup fullBlur;  //全分辨率
  SmallBlurGroup halfBlur; //分辨率减半
  SmallBlurGroup quarterBlur; //分辨率为全分辨率的1 / 4
  SmallBlurGroup eighthBlur; //分辨率为全分辨率的1 / 8
  ColorMixFilter mixer; //颜色值混合算子
  int width;
  int height;

  public MultiScaleBlurGroup(int width, int height) {
    this.height = height;
    this.width = width;
    fullBlur = new SmallBlurGroup(this.width, this.height);
    // Sizes use integer division, e.g. width 540 gives 540, 270, 135 and 67.
    halfBlur = new SmallBlurGroup(this.width / 2, this.height / 2);
    quarterBlur = new SmallBlurGroup(this.width / 4, this.height / 4);
    eighthBlur = new SmallBlurGroup(this.width / 8, this.height / 8);

    mixer = new ColorMixFilter();
    // Weights are listed in the same order as the registrations below, full to eighth; they add up
    // to 1.05, not 1.
    mixer.setMixWeights(0.3f, 0.3f, 0.25f, 0.2f);

    fullBlur.addTarget(halfBlur);
    fullBlur.addTarget(quarterBlur);
    fullBlur.addTarget(eighthBlur);
    fullBlur.addTarget(mixer);
    halfBlur.addTarget(mixer);
    quarterBlur.addTarget(mixer);
    eighthBlur.addTarget(mixer);
    mixer.registerFilterLocation(fullBlur);
    mixer.registerFilterLocation(halfBlur);
    mixer.registerFilterLocation(quarterBlur);
    mixer.registerFilterLocation(eighthBlur);
    mixer.addTarget(this);

    registerInitialFilter(fullBlur);
    registerFilter(halfBlur);
    registerFilter(quarterBlur);
    registerFilter(eighthBlur);
    registerTerminalFilter(mixer);
  }

  private void setupChain() {
    fullBlur.addTarget(halfBlur);
    halfBlur.addTarget(quarterBlur);
    quarterBlur.addTarget(eighthBlur);
    eighthBlur.addTarget(this);
    registerInitialFilter(fullBlur);
    registerFilter(halfBlur);
    registerFilter(quarterBlur);
    registerTerminalFilter(eighthBlur);
    //fullBlur -> halfBlur -> quarterBlur -> eighthBlur
  }
}
