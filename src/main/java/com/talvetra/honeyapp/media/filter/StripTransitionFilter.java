/*
 * Renders a strip transition between two input textures. The frame is cut into numberOfStrips
 * equal bands, and in each band the second image slides in over the unmoving first image, starting
 * at that band's own point in the transition. Types 0 and 1 form bands along y and slide along x,
 * while types 2 and 3 form bands along x and slide along y. seekTo feeds the transition fraction
 * through a keyframe animation with the named circular ease-out curve, which calls onValueChanged.
 * passShaderValues then uploads progress, type, strip count and all 16 start times on each draw.
 */
package com.talvetra.honeyapp.media.filter;

import android.opengl.GLES20;

import com.talvetra.honeyapp.animation.AnimationSet2;
import com.talvetra.honeyapp.animation.KeyframeAnimator;
import com.talvetra.honeyapp.animation.ValueListener;
import com.talvetra.molive.gui.common.view.sticker.ZKInterpolator;

/**
 * 分条动效
 */
public class StripTransitionFilter extends TransactionFilter implements
        ValueListener ,PlaybackControl{

    public static final int TYPE_LEFT = 0;
    public static final int TYPE_RIGHT = 1;
    public static final int TYPE_TOP = 2;
    public static final int TYPE_BOTTOM = 3;

    private static final String PROGRESS_UNIFORM = "progress";
    private static final String TYPE_UNIFORM = "type";
    private static final String NUMBER_OF_STRIPS_UNIFORM = "numberOfStrips";
    private static final String STRIP_START_TIMES_UNIFORM = "stripStartTimes";

    AnimationSet2 animationSet;

    private int progressLocation;
    private int typeLocation;
    private int numberOfStripsLocation;
    private int stripStartTimesLocation;

    float progressValue = 0.0f;
    int transitionType = TYPE_LEFT;

    /**
     * Per-strip start points within the transition, sized to the shader's 16-entry uniform array;
     * the shader reads entries 0 to numberOfStrips - 1, so the strip count must stay within 16.
     */
    float[] stripStartTimes = new float[16];
    long startTime;
    long duration;
    int numberOfStrips;

    /**
     * Progress is rescaled from each strip's start: start 0.4 and progress 0.7 give (0.7 - 0.4) /
     * 0.6 = 0.5, and any progress up to 0.4 clamps to 0, so a later strip moves faster once it
     * begins. With five strips each band is 0.2 wide, so y = 0.45 falls in strip 2.
     */
    String fragmentShaderSource = "#ifdef GL_ES\n" +
            "precision highp float;\n" +
            "#endif\n" +
            "\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture0;\n" +
            "uniform sampler2D inputImageTexture1;\n" +
            "\n" +
            "uniform float progress;\n" +
            "\n" +
            "uniform int numberOfStrips;\n" +
            "\n" +
            "uniform float stripStartTimes[16];\n" +
            "\n" +
            "uniform int type;\n" +
            "\n" +
            "void main() {\n" +
            "    float stipeHeight = 1.0/float(numberOfStrips);\n" +
            "    \n" +
            "    float stripIndex = 0.0;\n" +
            "    if (type < 2) {\n" +
            "        stripIndex = floor(textureCoordinate.y / stipeHeight);\n" +
            "    } else {\n" +
            "        stripIndex = floor(textureCoordinate.x / stipeHeight);\n" +
            "    }\n" +
            "    \n" +
            "    float start = stripStartTimes[int(stripIndex)];\n" +
            "    float stripProgress = clamp((progress - start)/(1.0 - start),0.0,1.0);\n" +
            "    \n" +
            "    vec4 color1 = texture2D(inputImageTexture0,textureCoordinate);\n" +
            "\n" +
            "    if (type == 0) {\n" +
            "        vec4 color2 = texture2D(inputImageTexture1,textureCoordinate - vec2(1.0 - stripProgress, 0.0));\n" +
            "        gl_FragColor = textureCoordinate.x < 1.0 - stripProgress ? color1 : color2;\n" +
            "    } else if (type == 1) {\n" +
            "        vec4 color2 = texture2D(inputImageTexture1,textureCoordinate + vec2(1.0 - stripProgress, 0.0));\n" +
            "        gl_FragColor = textureCoordinate.x < stripProgress ? color2 : color1;\n" +
            "    } else if (type == 2) {\n" +
            "        vec4 color2 = texture2D(inputImageTexture1,textureCoordinate - vec2(0.0, 1.0 - stripProgress));\n" +
            "        gl_FragColor = textureCoordinate.y < 1.0 - stripProgress ? color1 : color2;\n" +
            "    } else {\n" +
            "        vec4 color2 = texture2D(inputImageTexture1,textureCoordinate + vec2(0.0, 1.0 - stripProgress));\n" +
            "        gl_FragColor = textureCoordinate.y < stripProgress ? color2 : color1;\n" +
            "    }\n" +
            "}\n";

    /**
     * The default is five strips starting at 0.4, 0, 0.2, 0.5 and 0.3, so the second strip moves
     * first and the fourth moves last.
     */
    public StripTransitionFilter(long startTime, long duration){
        super(duration);
        this.startTime = startTime;
        this.duration = duration;
        stripStartTimes[0] = 0.4f;
        stripStartTimes[1] = 0f;
        stripStartTimes[2] = 0.2f;
        stripStartTimes[3] = 0.5f;
        stripStartTimes[4] = 0.3f;
        numberOfStrips = 5;
        setupAnimation();
    }

    private void setupAnimation() {
        animationSet = new AnimationSet2();
        KeyframeAnimator animation = new KeyframeAnimator(this,new ZKInterpolator("CircularEaseOut"));
        animation.setDuration((int)duration);

        animation.addKeyframe(0,0f);
        animation.addKeyframe((int) duration,1.0f);
        animationSet.addAnimation(animation);
    }

    public void setType(int type){
        transitionType = type;
    }

    public void setNumberOfStrips(int num) {
        numberOfStrips = num;
    }

    /**
     * Copies at most 16 values, starting at index 0; entries past the given count keep their
     * previous values, and an empty call changes nothing.
     */
    public void setStripStartTimes(float... stripStrartTimes) {
        for (int i = 0; i < Math.min(stripStrartTimes.length, 16); i++) {
            this.stripStartTimes[i] = stripStrartTimes[i];
        }
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        progressLocation = GLES20.glGetUniformLocation(programHandle, PROGRESS_UNIFORM);
        typeLocation = GLES20.glGetUniformLocation(programHandle, TYPE_UNIFORM);
        numberOfStripsLocation = GLES20.glGetUniformLocation(programHandle, NUMBER_OF_STRIPS_UNIFORM);
        stripStartTimesLocation = GLES20.glGetUniformLocation(programHandle, STRIP_START_TIMES_UNIFORM);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(progressLocation, progressValue);
        GLES20.glUniform1i(typeLocation, transitionType);
        GLES20.glUniform1i(numberOfStripsLocation, numberOfStrips);
        // Uploads all 16 entries every time, unused ones included, to match the shader's array
        // declaration.
        GLES20.glUniform1fv(stripStartTimesLocation, 16, stripStartTimes, 0);
    }

    @Override
    public void seekTo(float progress) {
        animationSet.updateProgress(progress);
    }

    @Override
    public long getCurrentPosition() {
        return startTime;
    }

    @Override
    public long getTotalDuration() {
        return duration;
    }

    @Override
    public void onValueChanged(float value) {
        progressValue = value;
    }

    @Override
    protected String getFragmentShader() {
        return fragmentShaderSource;
    }

    public int getType(){
        return transitionType;
    }

    @Override
    public void reset(long startTime, long duration) {
        this.startTime = startTime;
        this.duration = duration;
    }
}
