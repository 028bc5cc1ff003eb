/*
 * Colour-grading filter that runs every pixel through one fragment shader pass with several
 * stages. First it applies a 4x4 colour matrix, blended with the original colour by intensity.
 * Then it adjusts saturation around luminance, contrast around mid-grey 0.5, tint in YIQ space and
 * warmth through an overlay blend. The setters only store values in fields. initShaderHandles
 * looks up the uniform locations once, and passShaderValues reads those locations to upload the
 * current fields, so a setter change shows up the next time values are passed.
 */
package com.talvetra.honeyapp.media.filter;

import android.opengl.GLES20;

public class ColorAdjustFilter extends project.android.imageprocessing.filter.BasicFilter {
    static final String SATURATION_UNIFORM = "u_Saturation";
    static final String CONTRAST_UNIFORM = "u_Contrast";
    private static final String TEMPERATURE_UNIFORM = "temperature";
    private static final String TINT_UNIFORM = "tint";
    private static final String COLOR_MATRIX_UNIFORM = "u_ColorMatrix";
    private static final String COLOR_MATRIX_1_UNIFORM = "u_ColorMatrix_1";
    private static final String INTENSITY_UNIFORM = "u_Intensity";
    private float[] colorMatrix1;
    private float[] colorMatrix;
    /**
     * Weight of the shader's final mix between the tinted colour and its warm-filter overlay
     * result: 0 leaves the colour unchanged and 1 applies the full overlay.
     */
    float temperature = 0.0f;
    /**
     * Added to the YIQ third component after scaling by 0.5226 × 0.1 and clamping to ±0.5226; for
     * example, tint 1 shifts it by 0.05226.
     */
    float tint = 0.0f;
    /**
     * Private and set only to 1.0 in this class, so the shader uses the full colour-matrix result
     * rather than a blend with the unmatrixed colour.
     */
    private float intensity = 1.0f;
    /**
     * Saturation level passed to the shader; 2.0 after construction.
     */
    private float saturation;
    /**
     * The shader scales each channel around 0.5: with contrast 1.5, a channel value of 0.8 becomes
     * (0.8 − 0.5) × 1.5 + 0.5 = 0.95.
     */
    private float contrast = 1.0f;
    /**
     * Read only by setBrightness, where it becomes the RGB diagonal of colorMatrix.
     */
    private float brightness;
    /**
     * Uniform handles filled by initShaderHandles and consumed by passShaderValues.
     */
    private int saturationLocation;
    private int contrastLocation;
    private int colorMatrixLocation;
    private int colorMatrix1Location;
    private int intensityLocation;
    private int temperatureLocation;
    private int tintLocation;

    public ColorAdjustFilter() {
        super();
        intensity = 1.0f;

        saturation = 2.0f;
        contrast = 1.0f;

        /**
         * 4 x 4 color matrix, identity by default.
         */
        colorMatrix = new float[]{
                1.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 1.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 1.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f
        };

        float CONTRASTRATE;
        // CONTRASTRATE = 0.5 × (1 − contrast). With contrast 1 it is 0, giving an identity diagonal
        // and no offset. colorMatrix1 is built only here, so setContrast does not rebuild
        // it.
        CONTRASTRATE = (0.5f * (1.0f - contrast));
        colorMatrix1 = new float[]{
                contrast, 0.0f, 0.0f, CONTRASTRATE,
                0.0f, contrast, 0.0f, CONTRASTRATE,
                0.0f, 0.0f, contrast, CONTRASTRATE,
                0.0f, 0.0f, 0.0f, contrast
        };
    }

    /**
     * Replaces colorMatrix with a fresh matrix rather than scaling the old one, so calling it with
     * 1 restores the identity. Because the matrix is diagonal, each RGB channel is simply
     * multiplied: brightness 1.2 turns red 0.5 into 0.6. Alpha stays at 1.
     */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
        colorMatrix = new float[]{
                this.brightness, 0.0f, 0.0f, 0.0f,
                0.0f, this.brightness, 0.0f, 0.0f,
                0.0f, 0.0f, this.brightness, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f
        };
    }

    /**
     * The shader mixes from greyscale toward the colour by this factor: 0 gives grey, 1 leaves the
     * colour unchanged, and values above 1 push colours further from grey.
     */
    public void setSaturation(final float saturation) {
        this.saturation = saturation;
    }

    /**
     * Linear interpolation with no clamping: percent 0.25 between 0 and 8 gives 2, and percents
     * outside 0..1 extrapolate.
     */
    float interpolate(float percent, float fromValue, float toValue)
    {
        return percent * (toValue - fromValue) + fromValue;
    }

    public void setContrast(final float contrast) {
        this.contrast = contrast;

    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setTint(float tint) {
        this.tint = tint;
    }

    @Override
    protected String getFragmentShader() {
        // Stage order matters, because each stage feeds the next. The stages are matrix, intensity
        // blend, saturation, contrast, tint, then temperature. The overlay doubles dark channels
        // toward warmFilter and screens bright ones: red 0.25 becomes 2 × 0.25 × 0.93 = 0.465.
        // Alpha is carried through from the sampled texel.
        return
                "precision mediump float;\n"+
                "uniform sampler2D inputImageTexture0;\n"+
                "varying vec2 textureCoordinate;\n"+
                "uniform float u_Saturation;\n"+
                "uniform float u_Contrast;\n"+
                "uniform float u_Intensity;\n"+
                "uniform mat4 u_ColorMatrix;\n"+
                "uniform mat4   u_ColorMatrix_1;\n"+
                " uniform float temperature;\n"+
                " uniform float tint;\n"+
                " \n"+
                " const vec3 warmFilter = vec3(0.93, 0.54, 0.0);\n"+
                " \n"+
                " const mat3 RGBtoYIQ = mat3(0.299, 0.587, 0.114, 0.596, -0.274, -0.322, 0.212, -0.523, 0.311);\n"+
                " const mat3 YIQtoRGB = mat3(1.0, 0.956, 0.621, 1.0, -0.272, -0.647, 1.0, -1.105, 1.702);"+
                "const vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n"+
                "void main(){\n"+
                "   vec4 color = texture2D(inputImageTexture0,textureCoordinate);\n"+
                "   vec4 matrixResult = vec4(color.rgb, 1.0) * u_ColorMatrix;\n"+
                "   vec4 colorResult = u_Intensity * matrixResult + (1.0 - u_Intensity) * color;\n"+
                "   color = vec4(colorResult.rgb, color.a);\n"+
                "   float luminance = dot(color.rgb, luminanceWeighting);\n"+
                "   vec3 greyScaleColor = vec3(luminance);\n"+
                "   vec4 colorS = vec4(mix(greyScaleColor, color.rgb, u_Saturation), color.a);"+
                "   vec4 colorC = vec4(((colorS.rgb - vec3(0.5)) * u_Contrast + vec3(0.5)), colorS.a);\n"+
                "vec4 source = colorC;"+
                "\tvec3 yiq = RGBtoYIQ * source.rgb; //adjusting tint\n"+
                "\tyiq.b = clamp(yiq.b + tint*0.5226*0.1, -0.5226, 0.5226);\n"+
                "\tvec3 rgb = YIQtoRGB * yiq;\n"+
                "    \n"+
                "\tvec3 processed = vec3(\n"+
                "                               (rgb.r < 0.5 ? (2.0 * rgb.r * warmFilter.r) : (1.0 - 2.0 * (1.0 - rgb.r) * (1.0 - warmFilter.r))), //adjusting temperature\n"+
                "                               (rgb.g < 0.5 ? (2.0 * rgb.g * warmFilter.g) : (1.0 - 2.0 * (1.0 - rgb.g) * (1.0 - warmFilter.g))),\n"+
                "                               (rgb.b < 0.5 ? (2.0 * rgb.b * warmFilter.b) : (1.0 - 2.0 * (1.0 - rgb.b) * (1.0 - warmFilter.b))));"+
                "  gl_FragColor = vec4(mix(rgb, processed, temperature), source.a);\n"+
                "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // A name that no active uniform matches yields location -1, and GL silently ignores
        // glUniform calls made with -1.
        saturationLocation = GLES20.glGetUniformLocation(programHandle, SATURATION_UNIFORM);
        contrastLocation = GLES20.glGetUniformLocation(programHandle, CONTRAST_UNIFORM);
        colorMatrixLocation = GLES20.glGetUniformLocation(programHandle, COLOR_MATRIX_UNIFORM);
        colorMatrix1Location = GLES20.glGetUniformLocation(programHandle, COLOR_MATRIX_1_UNIFORM);
        intensityLocation = GLES20.glGetUniformLocation(programHandle, INTENSITY_UNIFORM);
        temperatureLocation = GLES20.glGetUniformLocation(programHandle, TEMPERATURE_UNIFORM);
        tintLocation = GLES20.glGetUniformLocation(programHandle, TINT_UNIFORM);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // Uploads the current field values, so settings changed since the last call take effect
        // here.
        GLES20.glUniform1f(saturationLocation, saturation);
        GLES20.glUniform1f(contrastLocation, contrast);
        GLES20.glUniformMatrix4fv(colorMatrixLocation, 1, false, colorMatrix, 0);
        GLES20.glUniformMatrix4fv(colorMatrix1Location, 1, false, colorMatrix1, 0);
        GLES20.glUniform1f(intensityLocation, intensity);

        GLES20.glUniform1f(temperatureLocation, temperature);
        GLES20.glUniform1f(tintLocation, tint);
    }

}
