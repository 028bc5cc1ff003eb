/*
 * Renders a film-burn transition between two input textures. The shader cross-fades from
 * inputImageTexture0 to inputImageTexture1, blurs the result with a ring of samples, and adds a
 * reddish light pattern that is strongest mid-transition. A keyframe animation over the transition
 * duration turns the fraction given to seekTo into a 0 to 1 value. onValueChanged stores that
 * value, and passShaderValues uploads it with the fixed seed on each draw.
 */
package com.talvetra.honeyapp.media.filter;

import android.opengl.GLES20;

import com.core.glcore.util.DebugLog;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.animation.AnimationSet2;
import com.talvetra.honeyapp.animation.KeyframeAnimator;
import com.talvetra.honeyapp.animation.ValueListener;

/**
 * 胶片过曝效果
 */
public class FilmBurnFilter extends TransactionFilter implements ValueListener, PlaybackControl {

    /**
     * These must match the shader's uniform names, including the capital S in Seed.
     */
    private static final String PROGRESS_UNIFORM = "progress";
    private static final String SEED_UNIFORM = "Seed";
    AnimationSet2 animator;
    TaggedLogger logger = new TaggedLogger(this);
    /**
     * The latest animation value, from 0 to 1, uploaded as the shader's progress.
     */
    float progress = 0;
    /**
     * Offsets the shader's rand(float) and random patterns, so a different seed gives a different
     * burn layout with the same timing.
     */
    float seed = 2.31f;
    private int progressLocation;
    private int seedLocation;
    float lastValue = 0;
    long duration;
    /**
     * Start of the transition, reported by getCurrentPosition and not used in rendering.
     */
    long startTime;

    public FilmBurnFilter(long start, long duration) {
        super(duration);
        this.startTime = start;
        this.duration = duration;
        setupAnimation();
    }

    /**
     * Builds one keyframe track running from 0 at time 0 to 1 at the full duration, with this
     * filter as its listener; the duration is cast to int.
     */
    private void setupAnimation() {
        animator = new AnimationSet2();
        KeyframeAnimator animation = new KeyframeAnimator(this);
        animation.setDuration((int) duration);
        animation.addKeyframe(0, 0.0f);
        animation.addKeyframe((int) duration, 1.0f);
        animator.addAnimation(animation);
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        progressLocation = GLES20.glGetUniformLocation(programHandle, PROGRESS_UNIFORM);
        seedLocation = GLES20.glGetUniformLocation(programHandle, SEED_UNIFORM);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(progressLocation, progress);
        GLES20.glUniform1f(seedLocation, seed);
    }

    @Override
    protected void initWithGLContext() {
        // Measures how many milliseconds the base class takes to build the shader program and logs
        // the result.
        long tt1 = System.currentTimeMillis();
        super.initWithGLContext();
        long tt2 = System.currentTimeMillis();
        DebugLog.debug("FilmBurn build shader", "build shader use" + (tt2 - tt1));
    }

    @Override
    public void onDrawFrame() {
        super.onDrawFrame();
    }

    @Override
    public void seekTo(float progress) {
        // progress is the transition's own fraction; the animator converts it to a keyframe value
        // and calls onValueChanged.
        animator.updateProgress(progress);
    }

    @Override
    public long getCurrentPosition() {
        // Returns the transition's start time, not a live playback position.
        return startTime;
    }

    @Override
    public long getTotalDuration() {
        return duration;
    }

    @Override
    public void onValueChanged(float value) {
        logger.debug("value = " + value);
        this.progress = value;
    }

    @Override
    protected String getFragmentShader() {
        return fragmentShaderSource;
    }

    @Override
    public void reset(long start, long duration) {
        this.startTime = start;
        this.duration = duration;
    }

    /**
     * The progress macro snaps the uploaded value to 30 steps and divides by 31, so 0.5 becomes
     * floor(15)/31, about 0.484, and 1.0 becomes 30/31, about 0.968. The images are mixed with
     * sigmoid(progress, 10), a steep S-curve that is 0.5 at 0.5, so the cut between images is
     * quick around the middle. The light overlay and the blur both scale with sin(progress*pi), so
     * they vanish at 0; near the middle the blur averages 30 samples within about 0.03, and the
     * picture is scaled by up to 5%.
     */
    String fragmentShaderSource = "" +
            "precision highp float;\n" +
            "\n" +
            "varying mediump vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture0;\n" +
            "uniform sampler2D inputImageTexture1;\n" +
            "\n" +
            "uniform float progress;\n" +
            "\n" +
            "const float FPS = 30.0;\n" +
            "\n" +
            "uniform float Seed;\n" +
            "\n" +
            "#define progress (floor(progress*FPS)/(FPS+1.0))\n" +
            "\n" +
            "\n" +
            "float sigmoid(float x, float a) {\n" +
            "    float b = pow(x*2.,a)/2.;\n" +
            "    if (x > .5) {\n" +
            "        b = 1.-pow(2.-(x*2.),a)/2.;\n" +
            "    }\n" +
            "    return b;\n" +
            "}\n" +
            "float rand(float co){\n" +
            "    return fract(sin((co*24.9898)+Seed)*43758.5453);\n" +
            "}\n" +
            "float rand(vec2 co){\n" +
            "    return fract(sin(dot(co.xy ,vec2(12.9898,78.233))) * 43758.5453);\n" +
            "}\n" +
            "float apow(float a,float b) { return pow(abs(a),b)*sign(b); }\n" +
            "vec3 pow3(vec3 a,vec3 b) { return vec3(apow(a.r,b.r),apow(a.g,b.g),apow(a.b,b.b)); }\n" +
            "float smooth_mix(float a,float b,float c) { return mix(a,b,sigmoid(c,2.)); }\n" +
            "float random(vec2 co, float shft){\n" +
            "    co += 10.;\n" +
            "    return smooth_mix(fract(sin(dot(co.xy ,vec2(12.9898+(floor(shft)*.5),78.233+Seed))) * 43758.5453),fract(sin(dot(co.xy ,vec2(12.9898+(floor(shft+1.)*.5),78.233+Seed))) * 43758.5453),fract(shft));\n" +
            "}\n" +
            "float smooth_random(vec2 co, float shft) {\n" +
            "    return smooth_mix(smooth_mix(random(floor(co),shft),random(floor(co+vec2(1.,0.)),shft),fract(co.x)),smooth_mix(random(floor(co+vec2(0.,1.)),shft),random(floor(co+vec2(1.,1.)),shft),fract(co.x)),fract(co.y));\n" +
            "}\n" +
            "vec4 texture(vec2 p) {\n" +
            "    return mix(texture2D(inputImageTexture0, p), texture2D(inputImageTexture1, p), sigmoid(progress,10.));\n" +
            "}\n" +
            "#define pi  3.14159265358979323\n" +
            "#define clamps(x) clamp(x,0.,1.)\n" +
            "void main() {\n" +
            "    vec2 p = textureCoordinate;\n" +
            "    vec3 f = vec3(0.);\n" +
            "    for (float i = 0.; i < 13.; i++) {\n" +
            "        f += sin(((p.x*rand(i)*6.)+(progress*8.))+rand(i+1.43))*sin(((p.y*rand(i+4.4)*6.)+(progress*6.))+rand(i+2.4));\n" +
            "        f += 1.-clamps(length(p-vec2(smooth_random(vec2(progress*1.3),i+1.),smooth_random(vec2(progress*.5),i+6.25)))*mix(20.,70.,rand(i)));\n" +
            "    }\n" +
            "    f += 4.;\n" +
            "    f /= 11.;\n" +
            "    f = pow3(f*vec3(1.,0.7,0.6),vec3(1.,2.-sin(progress*pi),1.3));\n" +
            "    f *= sin(progress*pi);\n" +
            "    \n" +
            "    p -= .5;\n" +
            "    p *= 1.+(smooth_random(vec2(progress*5.),6.3)*sin(progress*pi)*.05);\n" +
            "    p += .5;\n" +
            "    \n" +
            "    vec4 blurred_image = vec4(0.);\n" +
            "    float bluramount = sin(progress*pi)*.03;\n" +
            "#define repeats 30.0\n" +
            "    for (float i = 0.; i < repeats; i++) {\n" +
            "        vec2 q = vec2(cos(degrees((i/repeats)*360.)),sin(degrees((i/repeats)*360.))) *  (rand(vec2(i,p.x+p.y))+bluramount);\n" +
            "        vec2 uv2 = p+(q*bluramount);\n" +
            "        blurred_image += texture(uv2);\n" +
            "    }\n" +
            "    blurred_image /= repeats;\n" +
            "    \n" +
            "    gl_FragColor = blurred_image+vec4(f,0.0);\n" +
            "}\n";

}
