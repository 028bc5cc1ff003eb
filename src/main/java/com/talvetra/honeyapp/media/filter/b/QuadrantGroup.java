/*
 * Feeds one input into four radial blurs, each centred on a different corner sign pair, and merges
 * their four results in combiner, which is the group's output. The centres are passed as whole
 * units, and RadialBlurGroup divides them by this group's width and height, so they end up very
 * close to the origin.
 */
package com.talvetra.honeyapp.media.filter.b;

import project.android.imageprocessing.filter.basic.NormalFilter;

/**
 * 四象限算子
 */
public class QuadrantGroup extends project.android.imageprocessing.filter.FilterGroup {
  RadialBlurGroup quadrant1;  //径向模糊 第一象限
  RadialBlurGroup quadrant2; //径向模糊 第二象限
  RadialBlurGroup quadrant3; //径向模糊 第三象限
  RadialBlurGroup quadrant4; //径向模糊 第四象限
  CombineFilter combiner; //合并算子
  NormalFilter sourceFilter; //源数据，在算子里面它是入口算子
  int width;
  int height;

  public QuadrantGroup(int width, int height) {
    this.width = width;
    this.height = height;
    sourceFilter = new NormalFilter();
    // All four blurs share this group's size, which ComposeFilterGroup passes as half of its own.
    quadrant1 = new RadialBlurGroup(width, height);
    quadrant2 = new RadialBlurGroup(width, height);
    quadrant3 = new RadialBlurGroup(width, height);
    quadrant4 = new RadialBlurGroup(width, height);
    combiner = new CombineFilter();

    // setCenter is also where each blur gets its scale and weight tables. Example with width 540
    // and height 960: quadrant1 gets about (-0.00185, -0.00104).
    quadrant1.setCenter(-1, -1);
    quadrant2.setCenter(1, -1);
    quadrant3.setCenter(-1, 1);
    quadrant4.setCenter(1, 1);

    sourceFilter.addTarget(quadrant1);
    sourceFilter.addTarget(quadrant2);
    sourceFilter.addTarget(quadrant3);
    sourceFilter.addTarget(quadrant4);
    quadrant1.addTarget(combiner);
    quadrant2.addTarget(combiner);
    quadrant3.addTarget(combiner);
    quadrant4.addTarget(combiner);
    combiner.addTarget(this);

    // These registrations carry no index; keep the order quadrant1 to quadrant4 when editing.
    combiner.registerFilterLocation(quadrant1);
    combiner.registerFilterLocation(quadrant2);
    combiner.registerFilterLocation(quadrant3);
    combiner.registerFilterLocation(quadrant4);

    registerInitialFilter(sourceFilter);
    registerFilter(quadrant1);
    registerFilter(quadrant2);
    registerFilter(quadrant3);
    registerFilter(quadrant4);
    registerTerminalFilter(combiner);
    //----> quadrant1 --> combiner --> 本算子
    // sourceFilter --> quadrant2  --> combiner --> 本算子
    //         -----> quadrant3  --> combiner--> 本算子
    //         -----> quadrant4 --> combiner--> 本算子   

    /**
     * (-1, -1)  |  (1, -1)
     * ----------------------
     * (-1, 1)   |  (1, 1)  
     */
  }

  @SuppressWarnings("unused")
  private void setupSingleQuadrant() {
    quadrant1.addTarget(this);
    registerInitialFilter(quadrant1);
    registerTerminalFilter(quadrant1);
    //----> quadrant1 --> 本算子   
  }
}
