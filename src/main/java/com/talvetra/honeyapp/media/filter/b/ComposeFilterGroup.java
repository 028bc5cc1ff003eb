/*
 * Builds a fixed filter graph around one input image: most blur and blend stages run at half the
 * group's width and height, and a final levels stage combines the untouched input with the blended
 * result. sourceFilter feeds three places at once (the blur branch, the exposure branch and
 * levels). blend merges the two branches and feeds both pyramidBlur and quadrant, and colorMix
 * merges pyramidBlur, quadrant and quadrant's follow-on smallBlur. All wiring and registration
 * happen once in the constructor, and levels is the only stage whose output reaches the group.
 */
package com.talvetra.honeyapp.media.filter.b;

import com.talvetra.honeyapp.media.filter.ExposureFilter;

import project.android.imageprocessing.filter.basic.NormalFilter;

/**
 * 图像处理流程管理类
 */
public class ComposeFilterGroup extends project.android.imageprocessing.filter.FilterGroup {
  int width;
  int height;
  NormalFilter sourceFilter; //入口算子
  BlurGroup blurGroup; //模糊算子
  ExposureFilter exposureFilter; //曝光算子
  BlendFilter blendFilter; //合成算子
  MultiScaleBlurGroup pyramidBlur; //多尺寸模糊算子
  QuadrantGroup quadrant; //四象限算子
  TwoPassBlurGroup smallBlur; //两趟模糊
  ThreeInputMixFilter colorMix; //颜色混合
  ColorLevelsFilter levels; //色阶



  public ComposeFilterGroup(int width, int height) {
    this.width = width;
    this.height = height;
    this.sourceFilter = new NormalFilter();
    // Inner stages use width / 2 by height / 2 with integer division, e.g. 1080 x 1920 becomes 540
    // x 960, and an odd width of 1081 also gives 540.
    this.blurGroup = new BlurGroup(this.width / 2, this.height / 2);
    this.exposureFilter = new ExposureFilter(1.0f);
    this.exposureFilter.setRenderSize(this.width / 2, this.height / 2);
    this.blendFilter = new BlendFilter();
    this.pyramidBlur = new MultiScaleBlurGroup(this.width / 2, this.height / 2);
    this.pyramidBlur.setRenderSize(this.width / 2, this.height / 2);
    this.quadrant = new QuadrantGroup(this.width / 2, this.height / 2);
    this.smallBlur = new TwoPassBlurGroup(this.width / 2, this.height / 2);
    this.colorMix = new ThreeInputMixFilter();
    // The three weights are listed in the same order in which the inputs are registered below:
    // pyramidBlur, quadrant, smallBlur.
    this.colorMix.setMixWeights(0.8f, 0.2f, 1f);
    this.levels = new ColorLevelsFilter();
    this.levels.setGamma(1f, 1f, 1f);
    this.levels.setWhiteLevel(1f, 1f, 1f);
    this.levels.setBlackLevel(0f, 0f, 0f);

    sourceFilter.addTarget(blurGroup);
    sourceFilter.addTarget(exposureFilter);
    blurGroup.addTarget(blendFilter);
    exposureFilter.addTarget(blendFilter);
    // Explicit slots put the blur result at input 0 and the exposure result at input 1.
    blendFilter.registerFilterLocation(blurGroup, 0);
    blendFilter.registerFilterLocation(exposureFilter, 1);
    blendFilter.addTarget(pyramidBlur);
    blendFilter.addTarget(quadrant);
    quadrant.addTarget(smallBlur);
    pyramidBlur.addTarget(colorMix);
    quadrant.addTarget(colorMix);
    smallBlur.addTarget(colorMix);
    // These registrations carry no index, so keep their order when editing; the same holds for
    // levels, where sourceFilter is registered before colorMix.
    colorMix.registerFilterLocation(pyramidBlur);
    colorMix.registerFilterLocation(quadrant);
    colorMix.registerFilterLocation(smallBlur);
    sourceFilter.addTarget(levels);
    colorMix.addTarget(levels);
    levels.registerFilterLocation(sourceFilter);
    levels.registerFilterLocation(colorMix);
    levels.addTarget(this);


    // sourceFilter is registered as the entry stage and levels as the exit stage, matching
    // levels.addTarget(this) above; every stage between them is registered as well.
    registerInitialFilter(sourceFilter);
    registerFilter(blurGroup);
    registerFilter(exposureFilter);
    registerFilter(blendFilter);
    registerFilter(pyramidBlur);
    registerFilter(quadrant);
    registerFilter(smallBlur);
    registerFilter(colorMix);
    registerTerminalFilter(levels);


    // ---s ---> BlurGroup ---> 
    //     |                   |
    //     |                   |
    //     -> exposure         Blend即BlurGroup、exposure的混合 --> PyramidBlur(多尺寸模糊) -->
    //                         |                                           |
    //                         |---------------------------------> Quadrant(四象限)   
    //                                                             |
    //                                                             SmallBlur(两趟模糊)
    //                                                             --> colormix（PyramidBlur、Quadrant、SmallBlur的混合） 
    //     Levels(色阶) <------------input1-- sourceFilter
    //          |---------------------------input2-- colormix
    //          --> 输出算子 this

  }

  @Override
  public void newTextureReady(int texture, project.android.imageprocessing.source.TextureSource source, boolean newData) {
    super.newTextureReady(texture, source, newData);
  }
}
