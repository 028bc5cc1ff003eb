/*
 * A single-input GL filter in which the animator sets an intensity field that is uploaded as
 * u_Intensity on each draw. The shader weights each pixel's luminance through smoothstep(0.3, 1.0)
 * into a green glow. It then blends, by intensity, from the original colour towards a 60% darkened
 * colour plus that glow, clamped to 0..1.
 */
package com.talvetra.honeyapp.media.filter;

import android.opengl.GLES20;

import com.talvetra.honeyapp.animation.ValueListener;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Beat effect "mycena": on each beat the bright parts of the picture glow green like luminous
 * fungi. The animated value (0 to 1) is the strength of the glow.
 */
public class MycenaFilter extends BasicFilter implements ValueListener {
    private static final String UNIFORM_INTENSITY = "u_Intensity";
    /**
     * Starts at 0, where the output equals the input, until the first onValueChanged.
     */
    private float intensity = 0f;
    private int intensityHandle;

    @Override
    public void onValueChanged(float value) {
        intensity = value;
    }

    @Override
    protected String getFragmentShader() {
        // At intensity 1, a pixel with luminance 0.3 or less gets no glow and is drawn at 60% of
        // its colour, while a pixel at luminance 1 gains 1.5 times the glow colour before
        // clamping.
        return "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float u_Intensity;\n" +
                "const vec3 glowColor = vec3(0.45, 1.0, 0.55);\n" +
                "void main(){\n" +
                "   vec4 color = texture2D(inputImageTexture0, textureCoordinate);\n" +
                "   float luminance = dot(color.rgb, vec3(0.2125, 0.7154, 0.0721));\n" +
                "   vec3 glow = glowColor * smoothstep(0.3, 1.0, luminance) * 1.5;\n" +
                "   gl_FragColor = vec4(clamp(mix(color.rgb, color.rgb * 0.6 + glow, u_Intensity), 0.0, 1.0), color.a);\n" +
                "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        intensityHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_INTENSITY);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(intensityHandle, intensity);
    }
}
