/*
 * A single-input GL filter whose shader scales rgb by 2 to the power u_Exposure and keeps alpha.
 * The exposure is held in a field. The uniform location is fetched once the program is built, and
 * the field is uploaded on every draw, so a value set through setExposure or the animator shows
 * from the next frame.
 */
package com.talvetra.honeyapp.media.filter;

import android.opengl.GLES20;

import com.talvetra.honeyapp.animation.ValueListener;

/**
 * Brightens or darkens the picture in stops: each channel is multiplied by 2^exposure, so 0
 * leaves the colour unchanged and 1 doubles it. As a ValueListener the animated value is the
 * exposure.
 */
public class ExposureFilter extends project.android.imageprocessing.filter.BasicFilter implements ValueListener {
    private static final String EXPOSURE_UNIFORM = "u_Exposure";
    private float exposure;
    /**
     * Location of u_Exposure in the linked program; valid only after initShaderHandles has run.
     */
    private int exposureLocation;

    public ExposureFilter(float exposure) {
        super();
        this.exposure = exposure;
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    @Override
    public void onValueChanged(float value) {
        setExposure(value);
    }

    @Override
    protected String getFragmentShader() {
        // With exposure -1, a channel of 0.8 is drawn at 0.8 * 0.5 = 0.4.
        return
                "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float u_Exposure;\n" +
                "void main(){\n" +
                "   vec4 color = texture2D(inputImageTexture0, textureCoordinate);\n" +
                "   gl_FragColor = vec4(color.rgb * pow(2.0, u_Exposure), color.a);\n" +
                "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        exposureLocation = GLES20.glGetUniformLocation(programHandle, EXPOSURE_UNIFORM);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(exposureLocation, exposure);
    }
}
