/*
 * Splits color channels into a chromatic aberration effect. The shader takes red from a pixel
 * offset one way along a fixed direction, blue from the opposite offset, and green and alpha from
 * the pixel itself, then blends that color with the original by mixAmount. initShaderHandles looks
 * up the uniform locations, and passShaderValues uploads the field values on each draw, so setters
 * take effect on the next frame. As a ValueListener, the filter turns animation values into the
 * shift.
 */
package com.talvetra.honeyapp.media.filter;

import android.opengl.GLES20;

import com.talvetra.honeyapp.animation.ValueListener;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * 色彩偏移效果
 */
public class ChromaticAberrationFilter extends BasicFilter implements ValueListener{

    /**
     * These names must match the uniform declarations in getFragmentShader; a mismatch makes
     * glGetUniformLocation return -1, and uploads to that location are ignored.
     */
    private static final String SHIFT_AMOUNT_UNIFORM = "shiftAmount";
    private static final String MIX_AMOUNT_UNIFORM = "mixAmount";

    private int shiftAmountLocation;
    private int mixAmountLocation;

    private float shiftAmountValue;
    /**
     * At 1.0 the output is the full channel-split color; at 0 it is the unchanged input.
     */
    private  float mixAmountValue = 1.0f;
    /**
     * Scales animation values into texture-coordinate offsets: a value of 1.0 becomes an offset of
     * length 0.05.
     */
    private final float shiftScale = 0.05f;

    public void setShiftAmount(float shiftAmount) {
        this.shiftAmountValue = shiftAmount;
    }

    public void setMixAmount(float mixAmount){
        mixAmountValue = mixAmount;
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        shiftAmountLocation = GLES20.glGetUniformLocation(programHandle, SHIFT_AMOUNT_UNIFORM);
        mixAmountLocation =GLES20.glGetUniformLocation(programHandle,MIX_AMOUNT_UNIFORM);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(shiftAmountLocation, shiftAmountValue);
        GLES20.glUniform1f(mixAmountLocation,mixAmountValue);
    }

    @Override
    protected String getFragmentShader() {
        return "precision lowp float;\n" +
                "\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "\n" +
                "uniform float shiftAmount;\n" +
                "\n" +
                "uniform float mixAmount;\n\n" +
                "vec4 inputLookup(vec2 coords) {\n" +
                "    return texture2D(inputImageTexture, coords);\n" +
                "}\n" +
                "\n" +
                "void main() {\n" +
                "    float angle = -.785398163397448309615660845819875721;\n" +
                "    vec2 offset = shiftAmount * vec2(cos(angle), sin(angle));\n" +
                "    vec4 cr = inputLookup(textureCoordinate + offset);\n" +
                "    vec4 cga = inputLookup(textureCoordinate);\n" +
                "    vec4 cb = inputLookup(textureCoordinate - offset);\n" +
                "    vec4 color = vec4(cr.r, cga.g, cb.b, cga.a);\n" +
                "    gl_FragColor = mix(cga,color,mixAmount);\n" +
                "}";
    }

    @Override
    public void onValueChanged(float value) {
        setShiftAmount(shiftScale * value);
    }
}
