/*
 * A two-input GL filter that screen-blends the inputs per channel and takes alpha from input 0
 * only.
 */
package com.talvetra.honeyapp.media.filter.b;

import project.android.imageprocessing.b.MultiInputFilter;

/**
 * 合成算子: screen blend of input 0 and input 1, so the bright parts of either show.
 */
public class BlendFilter extends MultiInputFilter {

  public BlendFilter() {
    super(2);
  }

  @Override
  protected String getFragmentShader() {
    // Channels of 0.5 and 0.5 give 1 - 0.5 * 0.5 = 0.75; an input at 0 leaves the other unchanged.
    return "precision mediump float;\n" +
        "uniform sampler2D inputImageTexture0;\n" +
        "uniform sampler2D inputImageTexture1;\n" +
        "varying vec2 textureCoordinate;\n" +
        "void main(){\n" +
        "   vec4 first = texture2D(inputImageTexture0, textureCoordinate);\n" +
        "   vec4 second = texture2D(inputImageTexture1, textureCoordinate);\n" +
        "   gl_FragColor = vec4(1.0 - (1.0 - first.rgb) * (1.0 - second.rgb), first.a);\n" +
        "}\n";
  }
}
