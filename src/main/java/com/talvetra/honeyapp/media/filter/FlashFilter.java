/*
 * Single-input GL filter that adds a burst of coloured light over the image as progress runs from
 * 0 to 1, peaking at 0.5. Progress arrives through ValueListener.onValueChanged. Uniform locations
 * are looked up once in initShaderHandles and written on every draw in passShaderValues, so the
 * uniform name constants must match the declarations in getFragmentShader. The constructor sets a
 * warm colour of (1, 0.8, 0.3).
 */
package com.talvetra.honeyapp.media.filter;

import android.opengl.GLES20;

import com.core.glcore.util.DebugLog;
import com.talvetra.honeyapp.animation.ValueListener;

import project.android.imageprocessing.filter.BasicFilter;

public class FlashFilter extends BasicFilter implements ValueListener {

    private int flashPhaseHandle;
    private int progressHandle;
    private int flashIntensityHandle;
    private int flashZoomHandle;
    private int flashColorHandle;

    /**
     * These defaults are overwritten by the constructor.
     */
    private float colorRed = 1, colorGreen = 1, colorBlue = 1;
    private float progress = 0.0f;
    /**
     * Half-width of the flash window around progress 0.5; the flash is zero once progress is at
     * least this far from 0.5.
     */
    private float flashPhase = 0.6f;
    private float flashIntensity = 3.0f;
    /**
     * 0 gives even brightness; 1 scales it by twice the distance from the image centre, so the
     * centre gets none and the corners the most.
     */
    private float flashZoomEffect = 0.5f;


    private static final String UNIFORM_PROGRESS = "progress";
    private static final String UNIFORM_FLASH_PHASE = "flashPhase";
    private static final String UNIFORM_FLASH_INTENSITY = "flashIntensity";
    private static final String UNIFORM_FLASH_ZOOM = "flashZoomEffect";
    private static final String UNIFORM_FLASH_COLOR = "flashColor";

    public FlashFilter() {
        colorRed = 1f;
        colorGreen = 0.8f;
        colorBlue = 0.3f;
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
        // Must run after super.initShaderHandles has linked the program. A name missing from the
        // shader gives location -1, and GL ignores a glUniform call for that location.
        flashPhaseHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_FLASH_PHASE);
        progressHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_PROGRESS);
        flashIntensityHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_FLASH_INTENSITY);
        flashZoomHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_FLASH_ZOOM);
        flashColorHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_FLASH_COLOR);
    }

    @Override
    protected String getFragmentShader() {
        // Worked example at the image centre with the defaults: the mix gives 0.5 and times 3
        // gives 1.5. At progress 0.5 the smoothstep term is 1, so 1.5 is added to each channel,
        // alpha included. At progress 0.1 the distance is 0.4, the smoothstep is about 0.26 and
        // its cube about 0.017, so the flash is faint. Both colours sample the same texture, so
        // the mix leaves the image unchanged and only the flash is added.
        return "precision highp float;\n" +
                "\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "\n" +
                "uniform float progress;\n" +
                "\n" +
                "uniform float flashPhase; // if 0.0, the image directly turn grayscale, if 0.9, the grayscale transition phase is very important\n" +
                "uniform float flashIntensity;\n" +
                "uniform float flashZoomEffect;\n" +
                "\n" +
                "uniform vec3 flashColor;\n" +
                "const float flashVelocity = 3.0;\n" +
                "\n" +
                "void main() {\n" +
                "    vec2 p = textureCoordinate;\n" +
                "    vec4 fc = texture2D(inputImageTexture0, p);\n" +
                "    vec4 tc = fc;\n" +
                "    float intensity = mix(1.0, 2.0*distance(p, vec2(0.5, 0.5)), flashZoomEffect) * flashIntensity * pow(smoothstep(flashPhase, 0.0, distance(0.5, progress)), flashVelocity);\n" +
                "    vec4 c = mix(fc, tc, smoothstep(0.5*(1.0-flashPhase), 0.5*(1.0+flashPhase), progress));\n" +
                "    c += intensity * vec4(flashColor, 1.0);\n" +
                "    gl_FragColor = c;\n" +
                "}\n";
    }


    @Override
    public void onValueChanged(float value) {
        // Only the upper end is clamped; a negative value is passed through as is.
        progress = Math.min(value, 1);
    }
}
