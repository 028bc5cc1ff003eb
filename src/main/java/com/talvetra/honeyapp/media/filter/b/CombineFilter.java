/*
 * A four-input GL filter that keeps, per channel and alpha included, the largest of the four input
 * samples.
 */
package com.talvetra.honeyapp.media.filter.b;

import project.android.imageprocessing.b.MultiInputFilter;

/**
 * 合并算子: the brightest of four inputs at each pixel.
 */
public class CombineFilter extends MultiInputFilter {

  public CombineFilter() {
    super(4);
  }

  @Override
  protected String getFragmentShader() {
    // max works per component, so one output pixel can take channels from different inputs: (1, 0,
    // 0) and (0, 1, 0) give (1, 1, 0).
    return "precision mediump float;\n" +
        "uniform sampler2D inputImageTexture0;\n" +
        "uniform sampler2D inputImageTexture1;\n" +
        "uniform sampler2D inputImageTexture2;\n" +
        "uniform sampler2D inputImageTexture3;\n" +
        "varying vec2 textureCoordinate;\n" +
        "void main(){\n" +
        "   vec4 c0 = texture2D(inputImageTexture0, textureCoordinate);\n" +
        "   vec4 c1 = texture2D(inputImageTexture1, textureCoordinate);\n" +
        "   vec4 c2 = texture2D(inputImageTexture2, textureCoordinate);\n" +
        "   vec4 c3 = texture2D(inputImageTexture3, textureCoordinate);\n" +
        "   gl_FragColor = max(max(c0, c1), max(c2, c3));\n" +
        "}\n";
  }
}
