/*
 * Cross-fades from inputImageTexture0 to inputImageTexture1 while smearing each pixel toward a
 * centre that slides across the image, all driven by one progress value between 0 and 1.
 * setupAnimation builds a keyframe animation that ramps from 0 to 1 over the duration and is given
 * this object as its ValueListener. onValueChanged stores each value in progress, and
 * passShaderValues uploads it together with strength. seekTo moves the animation rather than
 * setting progress directly.
 */
package com.talvetra.honeyapp.media.filter;

import android.opengl.GLES20;

import com.talvetra.honeyapp.animation.AnimationSet2;
import com.talvetra.honeyapp.animation.KeyframeAnimator;
import com.talvetra.honeyapp.animation.ValueListener;
import com.talvetra.molive.gui.common.view.sticker.ZKInterpolator;

public class ZoomBlurTransitionFilter extends TransactionFilter implements ValueListener, PlaybackControl {

    public static final String progressKey = "progress";
    public static final String strengthKey = "strength";
    int progressLocation;
    int strengthLocation;
    float progress;
    /**
     * This is the peak pull toward the centre, reached at progress 0.5; with 0.3, the farthest
     * samples sit roughly 30 percent of the way to the centre.
     */
    float strength = 0.3f;

    /**
     * The centre's x runs from 0.25 at progress 0 to 0.75 at 1. The shader's local strength is
     * strength/2 × (1 − cos 2π·progress), so it is 0 at both ends and equals the full uniform at
     * 0.5. Eleven samples are taken at fractions (t + offset)/10 along the line to the centre and
     * weighted by the parabola 4(p − p²), which peaks at p = 0.5. The sum is then divided by the
     * total weight.
     */
    String fragmentShader = "precision highp float;\n" +
            " \n" +
            " varying highp vec2 textureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture0;\n" +
            " uniform sampler2D inputImageTexture1;\n" +
            " \n" +
            " uniform float progress;\n" +
            " \n" +
            " uniform float strength;\n" +
            " \n" +
            " const float PI = 3.141592653589793;\n" +
            " \n" +
            " float Linear_ease(in float begin, in float change, in float duration, in float time) {\n" +
            "     return change * time / duration + begin;\n" +
            " }\n" +
            " \n" +
            " float Exponential_easeInOut(in float begin, in float change, in float duration, in float time) {\n" +
            "     if (time == 0.0)\n" +
            "         return begin;\n" +
            "     else if (time == duration)\n" +
            "         return begin + change;\n" +
            "     time = time / (duration / 2.0);\n" +
            "     if (time < 1.0)\n" +
            "         return change / 2.0 * pow(2.0, 10.0 * (time - 1.0)) + begin;\n" +
            "     return change / 2.0 * (-pow(2.0, -10.0 * (time - 1.0)) + 2.0) + begin;\n" +
            " }\n" +
            " \n" +
            " float Sinusoidal_easeInOut(in float begin, in float change, in float duration, in float time) {\n" +
            "     return -change / 2.0 * (cos(PI * time / duration) - 1.0) + begin;\n" +
            " }\n" +
            " \n" +
            "/* random number between 0 and 1 */\n" +
            " float random(in vec3 scale, in float seed) {\n" +
            "     /* use the fragment position for randomness */\n" +
            "     return fract(sin(dot(gl_FragCoord.xyz + seed, scale)) * 43758.5453 + seed);\n" +
            " }\n" +
            " \n" +
            " vec3 crossFade(in vec2 uv, in float dissolve) {\n" +
            "     return mix(texture2D(inputImageTexture0, uv).rgb, texture2D(inputImageTexture1, uv).rgb, dissolve);\n" +
            " }\n" +
            " \n" +
            " void main() {\n" +
            "     \n" +
            "     // Linear interpolate center across center half of the image\n" +
            "     vec2 center = vec2(Linear_ease(0.25, 0.5, 1.0, progress), 0.5);\n" +
            "     float dissolve = Exponential_easeInOut(0.0, 1.0, 1.0, progress);\n" +
            "     \n" +
            "     // Mirrored sinusoidal loop. 0->strength then strength->0\n" +
            "     float strength = Sinusoidal_easeInOut(0.0, strength, 0.5, progress);\n" +
            "     \n" +
            "     vec3 color = vec3(0.0);\n" +
            "     float total = 0.0;\n" +
            "     vec2 toCenter = center - textureCoordinate;\n" +
            "     \n" +
            "     /* randomize the lookup values to hide the fixed number of samples */\n" +
            "     float offset = random(vec3(12.9898, 78.233, 151.7182), 0.0);\n" +
            "     \n" +
            "     for (float t = 0.0; t <= 10.0; t++) {\n" +
            "         float percent = (t + offset) / 10.0;\n" +
            "         float weight = 4.0 * (percent - percent * percent);\n" +
            "         color += crossFade(textureCoordinate + toCenter * percent * strength, dissolve) * weight;\n" +
            "         total += weight;\n" +
            "     }\n" +
            "     gl_FragColor = vec4(color / total, 1.0);\n" +
            " }";
    AnimationSet2 animator;
    long startTime;
    long duration;

    public ZoomBlurTransitionFilter(long start, long duration) {
        super(duration);
        this.startTime = start;
        this.duration = duration;
        setupAnimation();
    }

    private void setupAnimation() {
        animator = new AnimationSet2();
        KeyframeAnimator animation = new KeyframeAnimator(this, new ZKInterpolator("CircularEaseOut"));
        // Casting to int truncates a duration beyond the int range.
        animation.setDuration((int) duration);
        // Keyframes of 0 at time 0 and 1 at the end give progress the 0-to-1 range that the
        // shader's easing functions assume.
        animation.addKeyframe(0, 0);
        animation.addKeyframe((int) duration, 1);
        animator.addAnimation(animation);
    }

    @Override
    protected String getFragmentShader() {
        return fragmentShader;
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        progressLocation = GLES20.glGetUniformLocation(programHandle, progressKey);
        strengthLocation = GLES20.glGetUniformLocation(programHandle, strengthKey);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(progressLocation, progress);
        GLES20.glUniform1f(strengthLocation, strength);
    }

    /**
     * The value is uploaded on every frame, and the shader reads it as the peak blur amount
     * reached halfway through the transition.
     */
    public void setStrength(float strenth) {
        this.strength = strenth;
    }

    @Override
    public void onValueChanged(float value) {
        // The value is only stored here; the GPU sees it at the next passShaderValues.
        progress = value;
    }

    @Override
    public void seekTo(float progress) {
        animator.updateProgress(progress);
    }

    @Override
    public long getCurrentPosition() {
        // Returns the start time passed to the constructor or to reset, which does not advance as
        // the animation plays.
        return this.startTime;
    }

    @Override
    public long getTotalDuration() {
        return this.duration;
    }

    /**
     * Only the stored fields change here; the animator built in setupAnimation keeps the keyframes
     * from the duration given at construction.
     */
    @Override
    public void reset(long start, long duration) {
        this.startTime = start;
        this.duration = duration;
    }
}
