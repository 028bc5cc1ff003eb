/*
 * Renders a push transition between two input textures: as progress goes from 0 to 1, the first
 * image slides out along one axis while the second follows right behind it. transitionType chooses
 * the direction. seekTo feeds the transition fraction to a linear keyframe animation, which calls
 * onValueChanged, and passShaderValues uploads the stored progress and type on each draw.
 */
package com.talvetra.honeyapp.media.filter;

import android.opengl.GLES20;

import com.core.glcore.util.DebugLog;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.animation.AnimationSet2;
import com.talvetra.honeyapp.animation.KeyframeAnimator;
import com.talvetra.honeyapp.animation.ValueListener;
import com.talvetra.molive.gui.common.view.sticker.ZKInterpolator;

public class PushTransitionFilter extends TransactionFilter implements
        ValueListener, PlaybackControl {

    TaggedLogger logger = new TaggedLogger(this);

    /**
     * Directions that match shader branches 0 to 3; any other value takes the last branch, the
     * same as TYPE_BOTTOM.
     */
    public static final int TYPE_LEFT = 0;
    public static final int TYPE_RIGHT = 1;
    public static final int TYPE_TOP = 2;
    public static final int TYPE_BOTTOM = 3;

    private static final String PROGRESS_UNIFORM = "progress";
    private static final String TYPE_UNIFORM = "type";


    AnimationSet2 animationSet;

    private int progressLocation;
    private int typeLocation;

    /**
     * Used until the animation first reports a value, so a frame drawn before any seek shows the
     * push at 0.6.
     */
    float progressValue = 0.6f;
    /**
     * Defaults to the vertical branch, type 2.
     */
    int transitionType = TYPE_TOP;

    long startTime;
    long duration;


    /**
     * For type 0 at progress 0.25, pixels with x below 0.75 show the first image sampled at x +
     * 0.25. The rest show the second image sampled at x - 0.75, so its left quarter appears at the
     * right edge. Type 1, type 2 and the last branch mirror this to the other side and onto the
     * vertical axis; comp(progress) tests y against progress.
     */
    String fragmentShaderSource = "precision highp float;\n" +
            " \n" +
            " varying highp vec2 textureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture0;\n" +
            " uniform sampler2D inputImageTexture1;\n" +
            " \n" +
            " uniform float progress;\n" +
            " #define comp(progress) textureCoordinate.y < progress\n" +
            " \n" +
            " uniform int type;\n" +
            " \n" +
            " void main() {\n" +
            "     if (type == 0) {\n" +
            "         vec4 color1 = texture2D(inputImageTexture0,textureCoordinate + vec2(progress, 0.0));\n" +
            "         vec4 color2 = texture2D(inputImageTexture1,textureCoordinate - vec2(1.0 - progress, 0.0));\n" +
            "         gl_FragColor = textureCoordinate.x < 1.0 - progress ? color1 : color2;\n" +
            "     } else if (type == 1) {\n" +
            "         vec4 color1 = texture2D(inputImageTexture0,textureCoordinate - vec2(progress, 0.0));\n" +
            "         vec4 color2 = texture2D(inputImageTexture1,textureCoordinate + vec2(1.0 - progress, 0.0));\n" +
            "         gl_FragColor = textureCoordinate.x < progress ? color2 : color1;\n" +
            "     } else if (type == 2) {\n" +
            "         vec4 color1 = texture2D(inputImageTexture0,textureCoordinate + vec2(0.0, progress));\n" +
            "         vec4 color2 = texture2D(inputImageTexture1,textureCoordinate - vec2(0.0, 1.0 - progress));\n" +
            "         gl_FragColor = textureCoordinate.y < 1.0 - progress ? color1 : color2;\n" +
            "     } else {\n" +
            "         vec4 color1 = texture2D(inputImageTexture0,textureCoordinate - vec2(0.0, progress));\n" +
            "         vec4 color2 = texture2D(inputImageTexture1,textureCoordinate + vec2(0.0, 1.0 - progress));\n" +
            "         gl_FragColor = comp(progress) ? color2 : color1;\n" +
            "     }\n" +
            " }";

    public PushTransitionFilter(long startTime, long duration) {
        super(duration);
        this.startTime = startTime;
        this.duration = duration;
        setupAnimation();
    }

    /**
     * Keyframes run from 0 at time 0 to 1 at the full duration through the named linear
     * interpolator; the duration is cast to int.
     */
    private void setupAnimation() {
        animationSet = new AnimationSet2();
        KeyframeAnimator animation = new KeyframeAnimator(this,new ZKInterpolator("LinearInterpolation"));
        animation.setDuration((int)duration);

        animation.addKeyframe(0,0f);
        animation.addKeyframe((int) duration,1.0f);
        animationSet.addAnimation(animation);
    }


    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        progressLocation = GLES20.glGetUniformLocation(programHandle, PROGRESS_UNIFORM);
        typeLocation = GLES20.glGetUniformLocation(programHandle, TYPE_UNIFORM);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(progressLocation, progressValue);
        GLES20.glUniform1i(typeLocation, transitionType);
    }

    @Override
    public void seekTo(float progress) {
        animationSet.updateProgress(progress);

        logger.log("yjl_pushtransition_progress = " + progress);
    }

    @Override
    public long getCurrentPosition() {
        // Reports the transition's start time, not a live playback position.
        return startTime;
    }

    @Override
    public long getTotalDuration() {
        return duration;
    }

    @Override
    protected String getFragmentShader() {
        return fragmentShaderSource;
    }

    @Override
    protected void initWithGLContext() {
        long startInit = System.currentTimeMillis();
        super.initWithGLContext();
        long endInit = System.currentTimeMillis();

        DebugLog.log("FilmBurn build shader", "build shader usepush" + (endInit - startInit));
    }

    @Override
    public void onValueChanged(float value) {
        progressValue = value;
        logger.log("yjl_pushtransition_value = " + value);
    }

    public int getType(){
        return transitionType;
    }

    /**
     * Takes effect at the next draw and is not range-checked; values outside 0 to 3 take the
     * shader's last branch.
     */
    public void setType(int type){
        transitionType = type;
    }

    @Override
    public void reset(long startTime, long duration) {
        this.startTime = startTime;
        this.duration = duration;
    }
}
