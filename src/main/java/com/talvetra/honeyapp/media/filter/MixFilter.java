/*
 * A two-input GL filter that blends the textures on inputs 0 and 1 with the shader's mix(). The
 * level lives in a field, its uniform location is fetched after the program is built, and the
 * field is uploaded on each draw.
 */
package com.talvetra.honeyapp.media.filter;

import android.opengl.GLES20;

import project.android.imageprocessing.b.MultiInputFilter;

/**
 * Two-input crossfade: mix level 0 shows input 0, 1 shows input 1.
 */
public class MixFilter extends MultiInputFilter {
    private static final String UNIFORM_MIX = "u_Mix";
    private float mixLevel;
    private int mixHandle;

    public MixFilter(float mixLevel) {
        // The 2 is the input count, matching inputImageTexture0 and inputImageTexture1 in the
        // shader.
        super(2);
        this.mixLevel = mixLevel;
    }

    public void setMixLevel(float mixLevel) {
        this.mixLevel = mixLevel;
    }

    @Override
    protected String getFragmentShader() {
        // mix(a, b, t) is a * (1 - t) + b * t, alpha included: at level 0.25, channels of 0.8 and
        // 0.4 give 0.6 + 0.1 = 0.7.
        return "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "uniform sampler2D inputImageTexture1;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float u_Mix;\n" +
                "void main(){\n" +
                "   vec4 first = texture2D(inputImageTexture0, textureCoordinate);\n" +
                "   vec4 second = texture2D(inputImageTexture1, textureCoordinate);\n" +
                "   gl_FragColor = mix(first, second, u_Mix);\n" +
                "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        mixHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_MIX);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(mixHandle, mixLevel);
    }
}
