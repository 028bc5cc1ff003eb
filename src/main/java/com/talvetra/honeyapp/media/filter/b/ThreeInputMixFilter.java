/*
 * Mixes three textures in one fragment shader: each pixel's RGB is the sum of the three samples
 * times their weights, clamped to [0, 1], and the pixel keeps the alpha of the first input. The
 * weights are held on the Java side. They reach the u_Weights uniform through the handle that
 * initShaderHandles looks up and the upload in passShaderValues.
 */
package com.talvetra.honeyapp.media.filter.b;

import android.opengl.GLES20;

import project.android.imageprocessing.b.MultiInputFilter;

/**
 * 颜色混合: the weighted sum of three inputs, in their registration order, clamped to 1.
 */
public class ThreeInputMixFilter extends MultiInputFilter {
  /**
   * Until setMixWeights is called only the first input shows, since the other two are scaled by
   * zero.
   */
  private float[] weights = {1f, 0f, 0f};
  private int weightsHandle;

  public ThreeInputMixFilter() {
    // The input count given here matches the three samplers the shader reads.
    super(3);
  }

  public void setMixWeights(float first, float second, float third) {
    // A new array takes effect at the next passShaderValues; for example weights 0.5, 0.5, 0.5
    // over three red values of 0.8 sum to 1.2, which the shader clamps to 1.0.
    weights = new float[]{first, second, third};
  }

  @Override
  protected String getFragmentShader() {
    return "precision mediump float;\n" +
        "uniform sampler2D inputImageTexture0;\n" +
        "uniform sampler2D inputImageTexture1;\n" +
        "uniform sampler2D inputImageTexture2;\n" +
        "varying vec2 textureCoordinate;\n" +
        "uniform vec3 u_Weights;\n" +
        "void main(){\n" +
        "   vec4 c0 = texture2D(inputImageTexture0, textureCoordinate);\n" +
        "   vec4 c1 = texture2D(inputImageTexture1, textureCoordinate);\n" +
        "   vec4 c2 = texture2D(inputImageTexture2, textureCoordinate);\n" +
        "   vec3 sum = c0.rgb * u_Weights.x + c1.rgb * u_Weights.y + c2.rgb * u_Weights.z;\n" +
        "   gl_FragColor = vec4(clamp(sum, 0.0, 1.0), c0.a);\n" +
        "}\n";
  }

  @Override
  protected void initShaderHandles() {
    super.initShaderHandles();
    // Looked up once after the base handles are set up, then reused for every upload.
    weightsHandle = GLES20.glGetUniformLocation(programHandle, "u_Weights");
  }

  @Override
  protected void passShaderValues() {
    super.passShaderValues();
    GLES20.glUniform3f(weightsHandle, weights[0], weights[1], weights[2]);
  }
}
