/*
 * One GL pass that, at each pixel, samples four points along the line towards a centre and sums
 * them with four per-channel weight vectors, clamped to 0..1. Centre, scale and weights are held
 * in fields and uploaded as uniforms on every draw, after the base class's own values. The default
 * weights pass the image through unchanged, and each weight setter replaces a whole array.
 */
package com.talvetra.honeyapp.media.filter.b;

import android.opengl.GLES20;

/**
 * One pass of the radial streak used by RadialBlurGroup: each pixel adds up four samples taken
 * towards the centre, scale texels apart, weighted per channel (rgba) by the near, mid, far and
 * farthest weights. Passes with growing scale lengthen the streak.
 */
public class RadialBlurPassFilter extends project.android.imageprocessing.b.TexelSamplingFilter {
  /**
   * The centre is in the same texture-coordinate space as textureCoordinate and defaults to (0,
   * 0).
   */
  private float centerX;
  private float centerY;
  /**
   * Scale sets the step length in texels: at 1, the samples sit 1, 2 and 3 texels towards the
   * centre.
   */
  private float scale = 1f;
  private float[] nearWeights = {1f, 1f, 1f, 1f};
  /**
   * Mid, far and farthest start at zero, so only the pixel's own sample counts until they are set.
   */
  private float[] midWeights = new float[4];
  private float[] farWeights = new float[4];
  private float[] farthestWeights = new float[4];
  private int centerHandle;
  private int scaleHandle;
  private int nearHandle;
  private int midHandle;
  private int farHandle;
  private int farthestHandle;

  public void setCenter(float x, float y) {
    centerX = x;
    centerY = y;
  }

  public void setScale(float scale) {
    this.scale = scale;
  }

  public void setNearWeights(float r, float g, float b, float a) {
    nearWeights = new float[]{r, g, b, a};
  }

  public void setMidWeights(float r, float g, float b, float a) {
    midWeights = new float[]{r, g, b, a};
  }

  public void setFarWeights(float r, float g, float b, float a) {
    farWeights = new float[]{r, g, b, a};
  }

  public void setFarthestWeights(float r, float g, float b, float a) {
    farthestWeights = new float[]{r, g, b, a};
  }

  @Override
  protected String getFragmentShader() {
    // A pixel exactly at the centre gets a zero direction, so all four samples read the pixel
    // itself and their weights add up. At (0.5, 0.5) with centre (0.5, 0) and scale 2, the
    // direction is (0, -1) and the samples sit 2, 4 and 6 texel heights towards the centre.
    return "precision mediump float;\n" +
        "uniform sampler2D inputImageTexture0;\n" +
        "varying vec2 textureCoordinate;\n" +
        "uniform float u_TexelWidth;\n" +
        "uniform float u_TexelHeight;\n" +
        "uniform vec2 u_Center;\n" +
        "uniform float u_Scale;\n" +
        "uniform vec4 u_Near;\n" +
        "uniform vec4 u_Mid;\n" +
        "uniform vec4 u_Far;\n" +
        "uniform vec4 u_Farthest;\n" +
        "void main(){\n" +
        "   vec2 toCenter = u_Center - textureCoordinate;\n" +
        "   vec2 dir = length(toCenter) > 0.0 ? normalize(toCenter) : vec2(0.0);\n" +
        "   vec2 step = dir * u_Scale * vec2(u_TexelWidth, u_TexelHeight);\n" +
        "   vec4 sum = texture2D(inputImageTexture0, textureCoordinate) * u_Near;\n" +
        "   sum += texture2D(inputImageTexture0, textureCoordinate + step) * u_Mid;\n" +
        "   sum += texture2D(inputImageTexture0, textureCoordinate + step * 2.0) * u_Far;\n" +
        "   sum += texture2D(inputImageTexture0, textureCoordinate + step * 3.0) * u_Farthest;\n" +
        "   gl_FragColor = clamp(sum, 0.0, 1.0);\n" +
        "}\n";
  }

  @Override
  protected void initShaderHandles() {
    super.initShaderHandles();
    centerHandle = GLES20.glGetUniformLocation(programHandle, "u_Center");
    scaleHandle = GLES20.glGetUniformLocation(programHandle, "u_Scale");
    nearHandle = GLES20.glGetUniformLocation(programHandle, "u_Near");
    midHandle = GLES20.glGetUniformLocation(programHandle, "u_Mid");
    farHandle = GLES20.glGetUniformLocation(programHandle, "u_Far");
    farthestHandle = GLES20.glGetUniformLocation(programHandle, "u_Farthest");
  }

  @Override
  protected void passShaderValues() {
    super.passShaderValues();
    GLES20.glUniform2f(centerHandle, centerX, centerY);
    GLES20.glUniform1f(scaleHandle, scale);
    // glUniform4fv reads four floats from offset 0, so each array needs at least four entries,
    // which the initialisers and setters provide.
    GLES20.glUniform4fv(nearHandle, 1, nearWeights, 0);
    GLES20.glUniform4fv(midHandle, 1, midWeights, 0);
    GLES20.glUniform4fv(farHandle, 1, farWeights, 0);
    GLES20.glUniform4fv(farthestHandle, 1, farthestWeights, 0);
  }
}
