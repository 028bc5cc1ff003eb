/*
 * A two-input GL filter that adds input 1 to input 0, capped at 1, and stretches the sum from
 * per-channel black and white levels to 0..1. It then raises the result to 1 / gamma and keeps
 * input 0's alpha. The three arrays start as identity values (gamma 1, white 1, black 0) and are
 * uploaded as vec3 uniforms on every draw. Each setter replaces a whole array, so new values show
 * on the next frame.
 */
package com.talvetra.honeyapp.media.filter.b;

import android.opengl.GLES20;

import project.android.imageprocessing.b.MultiInputFilter;

/**
 * 色阶: adds input 1 (the glow) to input 0 (the picture), then maps each channel from
 * [black, white] to [0, 1] and applies its gamma.
 */
public class ColorLevelsFilter extends MultiInputFilter {
  private float[] gamma = {1f, 1f, 1f};
  private float[] whiteLevel = {1f, 1f, 1f};
  private float[] blackLevel = {0f, 0f, 0f};
  private int gammaHandle;
  private int whiteHandle;
  private int blackHandle;

  public ColorLevelsFilter() {
    super(2);
  }

  public void setGamma(float red, float green, float blue) {
    gamma = new float[]{red, green, blue};
  }

  public void setWhiteLevel(float red, float green, float blue) {
    whiteLevel = new float[]{red, green, blue};
  }

  public void setBlackLevel(float red, float green, float blue) {
    blackLevel = new float[]{red, green, blue};
  }

  @Override
  protected String getFragmentShader() {
    // With black 0.1, white 0.9 and gamma 2, a sum of 0.5 maps to (0.5 - 0.1) / 0.8 = 0.5, then
    // pow(0.5, 0.5) ≈ 0.707. The 0.0001 floor keeps white equal to black from dividing by zero.
    return "precision mediump float;\n" +
        "uniform sampler2D inputImageTexture0;\n" +
        "uniform sampler2D inputImageTexture1;\n" +
        "varying vec2 textureCoordinate;\n" +
        "uniform vec3 u_Gamma;\n" +
        "uniform vec3 u_White;\n" +
        "uniform vec3 u_Black;\n" +
        "void main(){\n" +
        "   vec4 source = texture2D(inputImageTexture0, textureCoordinate);\n" +
        "   vec3 color = min(source.rgb + texture2D(inputImageTexture1, textureCoordinate).rgb, vec3(1.0));\n" +
        "   vec3 level = clamp((color - u_Black) / max(u_White - u_Black, vec3(0.0001)), 0.0, 1.0);\n" +
        "   gl_FragColor = vec4(pow(level, vec3(1.0) / u_Gamma), source.a);\n" +
        "}\n";
  }

  @Override
  protected void initShaderHandles() {
    super.initShaderHandles();
    gammaHandle = GLES20.glGetUniformLocation(programHandle, "u_Gamma");
    whiteHandle = GLES20.glGetUniformLocation(programHandle, "u_White");
    blackHandle = GLES20.glGetUniformLocation(programHandle, "u_Black");
  }

  @Override
  protected void passShaderValues() {
    super.passShaderValues();
    GLES20.glUniform3f(gammaHandle, gamma[0], gamma[1], gamma[2]);
    GLES20.glUniform3f(whiteHandle, whiteLevel[0], whiteLevel[1], whiteLevel[2]);
    GLES20.glUniform3f(blackHandle, blackLevel[0], blackLevel[1], blackLevel[2]);
  }
}
