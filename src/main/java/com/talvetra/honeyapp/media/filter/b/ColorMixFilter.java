/*
 * A four-input GL filter that adds the inputs' rgb, each scaled by its weight, clamps each channel
 * to 0..1 and keeps input 0's alpha. The default weights pass input 0 through unchanged.
 * setMixWeights replaces all four weights at once, and the vec4 is uploaded on every draw.
 */
package com.talvetra.honeyapp.media.filter.b;

import android.opengl.GLES20;

import project.android.imageprocessing.b.MultiInputFilter;

/**
 * 颜色值混合算子: the weighted sum of four inputs, in their registration order, clamped to 1.
 */
public class ColorMixFilter extends MultiInputFilter {
  private float[] weights = {1f, 0f, 0f, 0f};
  private int weightsHandle;

  public ColorMixFilter() {
    super(4);
  }

  /**
   * With weights 0.5, 0.5, 0, 0 and channels 0.8 and 0.4 the output is 0.6. Weights summing above
   * 1 can saturate, and the shader clamps the result to 1.
   */
  public void setMixWeights(float first, float second, float third, float fourth) {
    weights = new float[]{first, second, third, fourth};
  }

  @Override
  protected String getFragmentShader() {
    return "precision mediump float;\n" +
        "uniform sampler2D inputImageTexture0;\n" +
        "uniform sampler2D inputImageTexture1;\n" +
        "uniform sampler2D inputImageTexture2;\n" +
        "uniform sampler2D inputImageTexture3;\n" +
        "varying vec2 textureCoordinate;\n" +
        "uniform vec4 u_Weights;\n" +
        "void main(){\n" +
        "   vec4 c0 = texture2D(inputImageTexture0, textureCoordinate);\n" +
        "   vec3 sum = c0.rgb * u_Weights.x\n" +
        "       + texture2D(inputImageTexture1, textureCoordinate).rgb * u_Weights.y\n" +
        "       + texture2D(inputImageTexture2, textureCoordinate).rgb * u_Weights.z\n" +
        "       + texture2D(inputImageTexture3, textureCoordinate).rgb * u_Weights.w;\n" +
        "   gl_FragColor = vec4(clamp(sum, 0.0, 1.0), c0.a);\n" +
        "}\n";
  }

  @Override
  protected void initShaderHandles() {
    super.initShaderHandles();
    weightsHandle = GLES20.glGetUniformLocation(programHandle, "u_Weights");
  }

  @Override
  protected void passShaderValues() {
    super.passShaderValues();
    GLES20.glUniform4f(weightsHandle, weights[0], weights[1], weights[2], weights[3]);
  }
}
