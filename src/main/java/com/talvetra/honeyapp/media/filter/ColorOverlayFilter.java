/*
 * Draws a uniform colour over the input using source-over alpha compositing. The overlay is black,
 * and its alpha is 0.5 × an animated value that a keyframe timeline drives from 0 to 1 over the
 * duration. seekTo advances the timeline; its animator was built with this filter as listener, so
 * the value comes back through onValueChanged into targetColor. passShaderValues then uploads
 * targetColor on the next pass.
 */
package com.talvetra.honeyapp.media.filter;

import android.opengl.GLES20;

import com.talvetra.honeyapp.animation.AnimationSet2;
import com.talvetra.honeyapp.animation.KeyframeAnimator;
import com.talvetra.honeyapp.animation.ValueListener;

public class ColorOverlayFilter extends project.android.imageprocessing.filter.BasicFilter implements ValueListener,PlaybackControl {
    private static final String TARGET_COLOR_UNIFORM = "targetColor";
    private int targetColorLocation;
    /**
     * Starts fully transparent, and with overlay alpha 0 the shader returns the input colour
     * unchanged wherever the input alpha is non-zero.
     */
    float[] targetColor = new float[4];
    /**
     * Example: black at alpha 0.5 over an opaque texel of 0.8 gives a = 1 and an output channel of
     * 0.8 × 0.5 = 0.4.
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
            "    lowp vec4 c2 = texture2D(inputImageTexture0, textureCoordinate);\n" +
            "    lowp vec4 c1 = targetColor;\n" +
            "    \n" +
            "    lowp vec4 outputColor;\n" +
            "    \n" +
            "    lowp float a = c1.a + c2.a * (1.0 - c1.a);\n" +
            "    lowp float alphaDivisor = a + step(a, 0.0); //Protect against a divide-by-zero blacking out things in the output\n" +
            "    \n" +
            "    outputColor.r = (c1.r * c1.a + c2.r * c2.a * (1.0 - c1.a))/alphaDivisor;\n" +
            "    outputColor.g = (c1.g * c1.a + c2.g * c2.a * (1.0 - c1.a))/alphaDivisor;\n" +
            "    outputColor.b = (c1.b * c1.a + c2.b * c2.a * (1.0 - c1.a))/alphaDivisor;\n" +
            "    outputColor.a = a;\n" +
            "    \n" +
            "    gl_FragColor = outputColor;\n" +
            "}\n";
    AnimationSet2 timeline;

    public ColorOverlayFilter(long start, long duration) {
        this.startDelay = start;
        this.duration = duration;
        initTimeline();
    }
    long startDelay;
    long duration;
    /**
     * One animator with keyframes at 0 ms → 0 and duration → 1. The duration is cast to int for
     * the animator, so values beyond Integer.MAX_VALUE do not survive the cast.
     */
    private void initTimeline() {
        timeline = new AnimationSet2();
        KeyframeAnimator animation = new KeyframeAnimator(this);
        animation.setDuration((int) duration);
        animation.addKeyframe(0, 0.0f);
        animation.addKeyframe((int) duration, 1.0f);
        timeline.addAnimation(animation);
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        targetColorLocation = GLES20.glGetUniformLocation(programHandle, TARGET_COLOR_UNIFORM);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform4f(targetColorLocation, targetColor[0], targetColor[1], targetColor[2], targetColor[3]);
    }

    @Override
    protected String getFragmentShader() {
        return fragmentShaderSource;
    }

    @Override
    public void onValueChanged(float value) {
        // Overlay alpha peaks at 0.5 when value is 1, so the input is at most half darkened.
        targetColor = new float[4];
        targetColor[0] = 0;
        targetColor[1] = 0;
        targetColor[2] = 0;
        targetColor[3] = 0.5f * value;
    }

    @Override
    public void seekTo(float progress) {
        timeline.updateProgress(progress);
    }

    @Override
    public long getCurrentPosition() {
        // Returns the start delay fixed at construction, not a moving playhead.
        return startDelay;
    }

    @Override
    public long getTotalDuration() {
        return duration;
    }

}
