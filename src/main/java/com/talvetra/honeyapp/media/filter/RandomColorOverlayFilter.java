/*
 * A GPU filter that tints its input with a color drawn at random from a fixed palette, driven by
 * value callbacks. onValueChanged sets currentColor. After initShaderHandles has looked up the
 * uniform, passShaderValues uploads currentColor as targetColor on each draw.
 */
package com.talvetra.honeyapp.media.filter;

import android.opengl.GLES20;

import com.talvetra.honeyapp.animation.ValueListener;

import java.util.Random;

import project.android.imageprocessing.filter.BasicFilter;

public class RandomColorOverlayFilter extends BasicFilter implements ValueListener {

    public static final String TARGET_COLOR_UNIFORM = "targetColor";

    private int targetColorLocation;

    /**
     * RGBA rows that all share alpha 0.6; onValueChanged copies all four channels of one row.
     */
    float[][] colorPalette = {
            {1.0f, 0.73333f, 0.23529f, 0.6f},  //橘黄色
            {0.23137f, 0.87058f, 0.23529f, 0.6f},  //草绿色
            {0.0f, 0.67058825f, 0.81568f, 0.6f},  //天蓝色
            {0.95294f, 0.33725f, 0.34117f, 0.6f},   //红色
            {0.97254f, 0.18823f, 0.6f, 0.6f},   //粉色
            {0.21176f, 0.83137f, 0.15686f, 0.6f},   //鲜草绿色
            {0.64705f, 0.294117f, 1.0f, 0.6f},   //紫罗兰
    };
    private float[] currentColor = new float[4];
    boolean colorEnabled = false;

    Random random = new Random();

    /**
     * With overlay all zero the output equals base, so a cleared color leaves the image unchanged.
     * With an opaque base and overlay alpha 0.6, red channel 1.0 on a base red of 0.5 gives
     * 1.0*0.5 + 0 + 0.5*0.4 = 0.7.
     */
    String fragmentShaderSource = "precision highp float;\n" +
            "\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture0;\n" +
            "\n" +
            "uniform vec4 targetColor;\n" +
            "\n" +
            "void main() {\n" +
            "    lowp vec4 base = texture2D(inputImageTexture0, textureCoordinate);\n" +
            "    lowp vec4 overlay = targetColor;\n" +
            "    \n" +
            "    gl_FragColor = overlay * base + overlay * (1.0 - base.a) + base * (1.0 - overlay.a);\n" +
            "}\n";


    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // Looks up the location on programHandle after the base class setup, so passShaderValues
        // has a valid target.
        targetColorLocation = GLES20.glGetUniformLocation(programHandle, TARGET_COLOR_UNIFORM);

    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform4f(targetColorLocation, currentColor[0], currentColor[1], currentColor[2], currentColor[3]);
    }

    @Override
    protected String getFragmentShader() {
        return fragmentShaderSource;
    }

    @Override
    public void onValueChanged(float value) {
        // Only the first positive value after a reset picks a color. A later positive value while
        // enabled keeps it; a value that is not positive clears the color to zero.
        if (value > 0 && !colorEnabled) {
            colorEnabled = true;
            // Picks an index from 0 to 6, one per palette row.
            int index = random.nextInt(colorPalette.length);
            for (int i = 0; i < currentColor.length; i++) {
                currentColor[i] = colorPalette[index][i];
            }
        } else if (value <= 0) {
            for (int i = 0; i < currentColor.length; i++) {
                currentColor[i] = 0;
            }
            colorEnabled = false;
        }
    }
}
