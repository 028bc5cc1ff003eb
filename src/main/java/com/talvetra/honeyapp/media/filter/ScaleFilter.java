/*
 * Zoom filter whose shader samples the input at coordinates pulled toward the centre by a scale
 * factor. onValueChanged maps an animated value v to scale 1 + 0.2 × v, and passShaderValues
 * uploads it. With scale 1.2, uv 0.5 maps to (0.5 + 0.1) / 1.2 = 0.5, so the centre stays fixed,
 * while uv 0 maps to about 0.083, enlarging the image by 1.2 about the centre. Scale must not be
 * 0, since the shader divides by it.
 */
package com.talvetra.honeyapp.media.filter;

import android.opengl.GLES20;

import com.talvetra.honeyapp.animation.ValueListener;

public class ScaleFilter extends project.android.imageprocessing.filter.BasicFilter implements ValueListener {
    public static final String SCALE_UNIFORM = "scale";
    String fragmentShaderSource =  "precision highp float;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture0;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "\n" +
            "uniform float scale;\n" +
            "\n" +
            "#define GLSLIFY 1\n" +
            "\n" +
            "void main() {\n" +
            "    highp vec2 uv = textureCoordinate.xy;\n" +
            "    highp vec2 offset_uv = (vec2(1.0, 1.0)-vec2(scale, scale))*0.5/vec2(1.0, 1.0);\n" +
            "    highp vec2 new_uv = uv - offset_uv;\n" +
            "    highp vec2 new_uv2 = new_uv/scale;\n" +
            "    gl_FragColor = texture2D(inputImageTexture0, new_uv2);\n" +
            "}\n";
    private final float intensityFactor = 0.2f;
    private float scaleValue = 1;
    private int scaleLocation;

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        scaleLocation = GLES20.glGetUniformLocation(programHandle, SCALE_UNIFORM);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(scaleLocation, scaleValue);
    }

    @Override
    protected String getFragmentShader() {
        return fragmentShaderSource;
    }

    @Override
    public void onValueChanged(float value) {
        // Value 0 gives scale 1 (no zoom) and value 1 gives scale 1.2.
        setScale(1 + intensityFactor * value);
    }

    public void setScale(float value) {
        scaleValue = value;
    }
}
