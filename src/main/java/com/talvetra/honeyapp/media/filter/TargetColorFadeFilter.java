/*
 * Blends every input pixel toward one fixed RGBA colour by a progress value from 0 to 1.
 * setTimeStamp derives that progress from incoming timestamps: the first timestamp becomes the
 * origin, progress stays 0 for startDelay, then rises linearly over duration and is clamped at 1.
 * passShaderValues uploads the colour and the progress on each draw, so the last stored progress
 * is what renders.
 */
package com.talvetra.honeyapp.media.filter;

import android.opengl.GLES20;

import com.core.glcore.util.DebugLog;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.ar.TrackTimeListener;

public class TargetColorFadeFilter extends BasicFilter implements TrackTimeListener {

    private static final String TARGET_COLOR_UNIFORM = "targetColor";
    private static final String PROGRESS_UNIFORM = "progress";

    private int targetColorLocation;
    private int progressLocation;

    private long firstTimeSec = -1;
    private float progress = 0.f;
    private float startDelay = 0.f;
    private float red = 1f;
    private float green = 1f;
    private float blue = 1f;
    private float alpha = 1f;
    private long duration;

    public TargetColorFadeFilter(float red, float green, float blue, float alpha, long duration) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        this.duration = duration;
    }

    /**
     * mix returns the sampled colour at progress 0, targetColor at 1, and a linear blend in
     * between.
     */
    @Override
    protected String getFragmentShader() {
        return "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float progress;\n" +
                "\n" +
                "uniform vec4 targetColor;\n" +
                "\n" +
                "void main() {\n" +
                "    vec4 color = texture2D(inputImageTexture0, textureCoordinate);\n" +
                "    gl_FragColor = mix(color, targetColor, progress);\n" +
                "}\n";
    }

    /**
     * The uniform locations can only be looked up after the superclass has set up programHandle.
     */
    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        targetColorLocation = GLES20.glGetUniformLocation(programHandle, TARGET_COLOR_UNIFORM);
        progressLocation = GLES20.glGetUniformLocation(programHandle, PROGRESS_UNIFORM);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform4f(targetColorLocation, red, green, blue, alpha);
        GLES20.glUniform1f(progressLocation, progress);
        DebugLog.log("TimeStamp", "real progress" + progress);
    }


    /**
     * The timestamp is divided by 1000 before use. Example: with a first timestamp of 2000000,
     * startDelay 200 and duration 1000, the origin is 2000. A later timestamp of 2700000 gives
     * (2700 - 2000 - 200) / 1000 = 0.5.
     */
    @Override
    public void setTimeStamp(long timeStamp) {
        DebugLog.log("TimeStamp", "TimeStamp" + timeStamp);
        long curTimeMs = timeStamp / 1000;
        // Only the first call sets the origin, and no method in this class resets it.
        if (firstTimeSec == -1) {
            firstTimeSec = curTimeMs;
        }
        // startDelay is compared in the same units as curTimeMs.
        if ((curTimeMs - firstTimeSec) < startDelay) {
            progress = 0;
        } else {
            progress = (curTimeMs - firstTimeSec - startDelay) / (float) duration;
            if (progress > 1.f) {
                progress = 1.f;
            }
        }
        setProgress(progress);
    }

    /**
     * Callers can also set progress directly, and it stays in effect until the next timestamp
     * overwrites it.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setStartDelay(float startDelay) {
        this.startDelay = startDelay;
    }
}
