/*
 * Two-input GL filter that cross-fades from its first input to its second as progress runs from 0
 * to 1. A white flash peaks at progress 0.5 to cover the switch. Uniforms work as in FlashFilter:
 * locations are found once in initShaderHandles and pushed on each draw. Progress comes from
 * setProgress or ValueListener.onValueChanged and is not clamped.
 */
package com.talvetra.honeyapp.media.filter;

import android.opengl.GLES20;

import com.core.glcore.util.DebugLog;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.animation.ValueListener;

import project.android.imageprocessing.b.MultiInputFilter;

public class MergeFilter extends MultiInputFilter implements ValueListener {
    /**
     * Tagged with this instance.
     */
    TaggedLogger logger = new TaggedLogger(this);

    private int flashPhaseHandle;
    private int progressHandle;
    private int flashIntensityHandle;
    private int flashZoomHandle;
    private int flashColorHandle;

    private float colorRed = 1, colorGreen = 1, colorBlue = 1;
    private float progress = 0.0f;
    private float flashPhase = 0.6f;
    private float flashIntensity = 3.0f;
    private float flashZoomEffect = 0.5f;


    private static final String UNIFORM_PROGRESS = "progress";
    private static final String UNIFORM_FLASH_PHASE = "flashPhase";
    private static final String UNIFORM_FLASH_INTENSITY = "flashIntensity";
    private static final String UNIFORM_FLASH_ZOOM = "flashZoomEffect";
    private static final String UNIFORM_FLASH_COLOR = "flashColor";

    public MergeFilter() {
        // Two inputs, matching the inputImageTexture0 and inputImageTexture1 samplers in the
        // shader.
        super(2);

        colorRed = 1f;
        colorGreen = 1f;
        colorBlue = 1f;
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        DebugLog.log("fade progress", "fade progress" + progress);

        GLES20.glUniform3f(flashColorHandle, colorRed, colorGreen, colorBlue);
        GLES20.glUniform1f(progressHandle, progress);
        GLES20.glUniform1f(flashPhaseHandle, flashPhase);
        GLES20.glUniform1f(flashIntensityHandle, flashIntensity);
        GLES20.glUniform1f(flashZoomHandle, flashZoomEffect);
    }


    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        flashPhaseHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_FLASH_PHASE);
        progressHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_PROGRESS);
        flashIntensityHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_FLASH_INTENSITY);
        flashZoomHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_FLASH_ZOOM);
        flashColorHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_FLASH_COLOR);
    }


    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Read on the next passShaderValues, so it takes effect from the next drawn frame.
        this.progress = progress;
    }

    @Override
    protected String getFragmentShader() {
        // With flashPhase 0.6, the cross-fade smoothstep runs from 0.2 to 0.8. Progress 0.2 or
        // below shows only input 0, 0.5 an even mix, and 0.8 or above only input 1. The flash is
        // strongest at 0.5, adding 1.5 at the centre with the defaults.
        return "precision highp float;\n" +
                "\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "uniform sampler2D inputImageTexture1;\n" +
                "\n" +
                "uniform float progress;\n" +
                "\n" +
                "uniform float flashPhase; // if 0.0, the image directly turn grayscale, if 0.9, the grayscale transition phase is very important\n" +
                "uniform float flashIntensity;\n" +
                "uniform float flashZoomEffect;\n" +
                "\n" +
                "uniform vec3 flashColor;\n" +
                "\n" +
                "const float flashVelocity = 3.0;\n" +
                "\n" +
                "void main() {\n" +
                "    vec2 p = textureCoordinate;\n" +
                "    vec4 fc = texture2D(inputImageTexture0, p);\n" +
                "    vec4 tc = texture2D(inputImageTexture1, p);\n" +
                "    float intensity = mix(1.0, 2.0*distance(p, vec2(0.5, 0.5)), flashZoomEffect) * flashIntensity * pow(smoothstep(flashPhase, 0.0, distance(0.5, progress)), flashVelocity);\n" +
                "    vec4 c = mix(texture2D(inputImageTexture0, p), texture2D(inputImageTexture1, p), smoothstep(0.5*(1.0-flashPhase), 0.5*(1.0+flashPhase), progress));\n" +
                "    c += intensity * vec4(flashColor, 1.0);\n" +
                "    gl_FragColor = c;\n" +
                "}\n";
    }

    @Override
    public void onValueChanged(float value) {
        logger.log("hm: flashTransformFilter = " + value);
        // Unlike FlashFilter, nothing is clamped. At 1.2 the cross-fade stays fully on input 1,
        // and the flash is zero because 0.7 from the midpoint exceeds flashPhase.
        setProgress(value);
    }
}
