/*
 * Darkens the edges of a frame in a fragment shader that offers radial, rectangular,
 * rounded-rectangle and natural falloff styles, chosen by the float uniform type. handleSizeChange
 * derives the texel steps, the orientation flag and the long-to-short side ratio from the output
 * size. passShaderValues then turns the signed progress into a type and that style's parameters
 * under the filter lock, and uploads all eleven uniforms. initShaderHandles has to look up the
 * uniform locations in the built program before any upload.
 */
package com.talvetra.honeyapp.media.filter;

import android.opengl.GLES20;

import com.core.glcore.util.DebugLog;

import project.android.imageprocessing.filter.BasicFilter;

public class VignetteFilter extends BasicFilter {

    private static final float minusOne = -1;
    private static final float zero = 0;
    private static final float one = 1;
    private static final float two = 2;

    /**
     * Each key string has to match a uniform name in getFragmentShader exactly, because
     * initShaderHandles looks locations up by these names.
     */
    private static final String vignetteEndKey = "vignetteEnd";
    private float vignetteEnd;

    private static final String typeKey = "type";
    private float type;

    private static final String gradientKey = "gradient";
    private float gradient;

    private static final String vignetteWidthKey = "vignetteWidth";
    private float vignetteWidth;

    private static final String ratioKey = "ratio";
    private float ratio;

    private static final String fallOffKey = "fallOff";
    private float fallOff;

    private static final String intensityKey = "intensity";
    private float intensity;

    private static final String imageWidthFactorKey = "imageWidthFactor";
    private float imageWidthFactor;

    private static final String imageHeightFactorKey = "imageHeightFactor";
    private float imageHeightFactor;

    private static final String horizontalFactorKey = "horizontalFactor";
    private float horizontalFactor;

    private static final String alphaKey = "alpha";
    private float alpha;

    /**
     * This is not a uniform itself; passShaderValues reads its sign and size on every frame to
     * derive type and the style parameters.
     */
    private float progress;

    private int vignetteEndLocation;
    private int typeLocation;
    private int gradientLocation;
    private int vignetteWidthLocation;
    private int ratioLocation;
    private int fallOffLocation;
    private int intensityLocation;
    private int imageWidthFactorLocation;
    private int imageHeightFactorLocation;
    private int horizontalFactorLocation;
    private int alphaLocation;


    /**
     * Linear interpolation that gives start at progress 0 and end at 1; for example, progress 0.5
     * between 1 and 15 gives 14 × 0.5 + 1 = 8.
     */
    float lerp(float progress, float start, float end) {
        return (end - start) * progress + start;
    }


    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setHorizontalFactor(float hFactor) {
        this.horizontalFactor = hFactor;
    }

    public void setVignetteEnd(float vignetteend) {
        this.vignetteEnd = vignetteend;
    }

    /**
     * Setters only store a value until the next passShaderValues uploads it. That method assigns
     * type on every call, so a value set here is replaced before it reaches the shader.
     */
    public void setType(float type) {
        this.type = type;
    }

    public void setGradient(float gradient) {
        this.gradient = gradient;
    }

    public void setVignetteWidth(float vignettewidth) {
        this.vignetteWidth = vignettewidth;
    }

    public void setRatio(float ratio) {
        DebugLog.log("zkfilter", "ratio" + ratio);
        this.ratio = ratio;
    }

    public void setFallOff(float falloff) {
        // This is also called on every frame while progress is positive, so it logs once per frame
        // in that state.
        DebugLog.log("zkfilter", "falloff" + falloff);
        this.fallOff = falloff;
    }

    public void setIntensity(float intensity) {
        DebugLog.log("zkfilter", "intensity" + intensity);
        this.intensity = intensity;
    }

    public void setImageWidthFactor(float imagewidthfactor) {
        this.imageWidthFactor = imagewidthfactor;
    }

    public void setImageHeightFactor(float imageheightfactor) {
        this.imageHeightFactor = imageheightfactor;
    }

    @Override
    protected void handleSizeChange() {
        super.handleSizeChange();

        // For 1280×720 this gives texel steps of 1/1280 and 1/720, horizontalFactor 0 and ratio
        // 1280/720 ≈ 1.78; a 720×1280 frame gives horizontalFactor 1 and the same ratio, and a
        // square frame gives ratio 1. With a zero side, the float divisions yield infinity or NaN
        // rather than throwing.
        int width = getWidth();
        int height = getHeight();
        setImageWidthFactor(1.0f / width);
        setImageHeightFactor(1.0f / height);
        // A horizontal factor of zero makes the shader's dis function ignore horizontal distance,
        // so the rectangular style then darkens only toward the top and bottom.
        setHorizontalFactor(height <= width ? 0.0f : 1.0f);
        setRatio(height < width ? (float) width / height : (float) height / width);
    }

    @Override
    protected String getFragmentShader() {
        // main picks a style from type, with thresholds set just below each whole number: above
        // 2.9 radial, above 1.9 rounded rectangle, above 0.9 rectangle, above -0.1 natural, and
        // anything lower passes the pixel through unchanged. Every style except the rounded
        // rectangle mixes toward black by at most 0.8; the rounded rectangle scales by alpha
        // instead. The rectangular style takes the smallest distance over the pixel and its four
        // one-texel neighbours before applying smoothstep.
        return "//Declare a 2D texture as a uniform variable\n" +
                "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform highp float vignetteEnd;\n" +
                "uniform  float type;\n" +
                "\n" +
                " uniform highp float gradient;\n" +
                " uniform highp float vignetteWidth;\n" +
                " uniform highp float ratio;\n" +
                "\n" +
                "uniform  float fallOff;\n" +
                "uniform  float intensity;\n" +
                "uniform  float alpha;\n" +
                "\n" +
                "uniform float imageWidthFactor;\n" +
                "uniform float imageHeightFactor;\n" +
                "uniform float horizontalFactor;\n" +
                "const float vignetteStart = 0.0;\n" +
                "const vec2 vignetteCenter = vec2(0.5,0.5);\n" +
                "const vec4 vignetteColor = vec4(0.0,0.0,0.0,0.8);\n" +
                "\n" +
                "vec4 hnvignetteColor(vec4 sourceImageColor){\n" +
                "     float d = distance(textureCoordinate, vec2(vignetteCenter.x, vignetteCenter.y));\n" +
                "     float percent = smoothstep(vignetteStart, vignetteEnd, d);\n" +
                "     return  vec4(mix(sourceImageColor.rgb, vignetteColor.rgb, percent*vignetteColor.a), sourceImageColor.a);\n" +
                "}\n" +
                "\n" +
                "vec4 hnRoundRectVignette(vec4 sourceImageColor){\n" +
                "     vec2 coordinate = vec2(1.0) - textureCoordinate;\n" +
                "     coordinate = coordinate*textureCoordinate;\n" +
                "      float percent = max(0.0, ratio*ratio*coordinate.x * coordinate.y * 15.0 - vignetteWidth);\n" +
                "     percent = clamp(pow(percent, gradient), 0.0, 1.0);\n" +
                "    return vec4(mix(sourceImageColor.rgb, vignetteColor.rgb, (1.0-percent)*alpha), sourceImageColor.a);\n" +
                "}\n" +
                "  \n" +
                "vec4 hnNatureVignette(vec4 sourceImageColor){\n" +
                "     vec2 coordinate = vec2(1.0) - textureCoordinate;\n" +
                "     highp float rf = distance(textureCoordinate, vec2(0.5)) * ratio * 2.0 * fallOff;\n" +
                "     highp float rf2_1 = pow(rf, 2.5) + 1.0;\n" +
                "     highp  float percent = 1.0 - (1.0 / (rf2_1 * rf2_1));\n" +
                "     percent = clamp(percent*intensity, 0.0, 1.0);\n" +
                "     return vec4(mix(sourceImageColor.rgb, vignetteColor.rgb, percent*vignetteColor.a), sourceImageColor.a);\n" +
                "}\n" +
                "\n" +
                "float dis(vec2 textureCoordinate) {\n" +
                "      vec2 verticalDistance = textureCoordinate - vignetteCenter;\n" +
                "      float d = max(abs(verticalDistance.x)*horizontalFactor, abs(verticalDistance.y));\n" +
                "      return d;\n" +
                "}\n" +
                "\n" +
                "vec4 hnRectVigette(vec4 sourceImageColor){\n" +
                "     vec2 widthStep = vec2(imageWidthFactor, 0.0);\n" +
                "     vec2 heightStep = vec2(0.0, imageHeightFactor);\n" +
                "     vec2 leftTextureCoordinate = textureCoordinate - widthStep;\n" +
                "     vec2 rightTextureCoordinate = textureCoordinate + widthStep;\n" +
                "     vec2 topTextureCoordinate = textureCoordinate + heightStep;\n" +
                "     vec2 bottomTextureCoordinate = textureCoordinate - heightStep;\n" +
                "     vec2 verticalDistance = textureCoordinate - vignetteCenter;\n" +
                "     float d = dis(textureCoordinate);\n" +
                "     float dLeft = dis(leftTextureCoordinate);\n" +
                "     float dRight = dis(rightTextureCoordinate);\n" +
                "     float dTop = dis(topTextureCoordinate);\n" +
                "     float dBottom = dis(bottomTextureCoordinate);\n" +
                "     float mixedD = min(d, min(dLeft, min(dRight, min(dTop, dBottom))));\n" +
                "     float percent = smoothstep(vignetteStart, vignetteEnd, mixedD);\n" +
                "     return vec4(mix(sourceImageColor.rgb, vignetteColor.rgb, percent*vignetteColor.a), sourceImageColor.a);\n" +
                "}\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "     //Multiply color by texture\n" +
                "   vec4 sourceImageColor = texture2D(inputImageTexture0,textureCoordinate);\n" +
                "     if(type > 2.9){\n" +
                "       gl_FragColor =  hnvignetteColor(sourceImageColor) ;" +
                "  }\n" +
                "     else if(type > 1.9){\n" +
                "       gl_FragColor =  hnRoundRectVignette(sourceImageColor) ;\n" +
                "     }\n" +
                "     else if(type > 0.9){\n" +
                "       gl_FragColor =  hnRectVigette(sourceImageColor) ;\n" +
                "     } \n" +
                "     else if(type > -0.1){\n" +
                "       gl_FragColor =  hnNatureVignette(sourceImageColor) ;\n" +
                "     }  \n" +
                "     else{\n" +
                "       gl_FragColor = sourceImageColor;\n" +
                "     }\n" +
                "}\n" +
                "\n" +
                "\n" +
                "";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // If the shader compiler drops an unused uniform, glGetUniformLocation returns -1, and
        // OpenGL ES ignores later glUniform1f calls on that location.
        vignetteEndLocation = GLES20.glGetUniformLocation(programHandle, vignetteEndKey);
        typeLocation = GLES20.glGetUniformLocation(programHandle, typeKey);
        gradientLocation = GLES20.glGetUniformLocation(programHandle, gradientKey);
        vignetteWidthLocation = GLES20.glGetUniformLocation(programHandle, vignetteWidthKey);
        ratioLocation = GLES20.glGetUniformLocation(programHandle, ratioKey);
        fallOffLocation = GLES20.glGetUniformLocation(programHandle, fallOffKey);
        intensityLocation = GLES20.glGetUniformLocation(programHandle, intensityKey);
        imageWidthFactorLocation = GLES20.glGetUniformLocation(programHandle, imageWidthFactorKey);
        imageHeightFactorLocation = GLES20.glGetUniformLocation(programHandle, imageHeightFactorKey);
        horizontalFactorLocation = GLES20.glGetUniformLocation(programHandle, horizontalFactorKey);
        alphaLocation = GLES20.glGetUniformLocation(programHandle, alphaKey);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // The sign of progress picks the style: zero is off, positive is natural, negative is rect or round rect
        synchronized (getLockObject()) {
            // Type -1 falls below every threshold in the shader, so the frame passes through
            // unchanged.
            if (progress == 0) {
                setType(-1.0f);
            } else if (progress > 0) {
                // With progress 1, fallOff is 0.1 and intensity is 15. At a corner of a frame with
                // ratio 1.78, rf ≈ 0.707 × 1.78 × 2 × 0.1 ≈ 0.25 and rf^2.5 + 1 ≈ 1.03, so percent
                // ≈ (1 − 1/1.064) × 15 ≈ 0.91 and the corner moves about 0.73 of the way to black.
                setType(0.0f);
                setFallOff(lerp(progress, 0, 0.1f));
                setIntensity(lerp(progress, 1.0f, 15.0f));
            } else {
                // Landscape frames take the rectangular style; square and portrait frames take the
                // rounded rectangle.
                if (getWidth() > getHeight()) {
                    setType(1.0f);
                    // Progress -1 gives vignetteEnd 0.5, so a pixel on the top or bottom edge
                    // (vertical distance 0.5) gets the full 0.8 darkening; progress -0.2 gives
                    // 0.9, and that edge then gets only smoothstep(0, 0.9, 0.5) ≈ 0.58 of it.
                    setVignetteEnd(1.0f - Math.abs(progress) / 2.0f);
                } else {
                    // In the shader, ratio² × x(1−x) × y(1−y) × 15 − 0.2 is about 2.76 at the
                    // centre of a frame with ratio 1.78, which clamps to no darkening. It drops to
                    // zero at the borders, where the mix uses the full alpha; alpha and gradient
                    // both follow |progress|.
                    setVignetteWidth(0.2f);
                    setAlpha(Math.abs(progress));
                    setGradient(Math.abs(progress));
                    setType(2.0f);
                }
            }
        }
        // All eleven uniforms are uploaded on every frame, including those the active style never
        // reads; values left over from an earlier style stay in the fields.
        GLES20.glUniform1f(vignetteEndLocation, vignetteEnd);
        GLES20.glUniform1f(typeLocation, type);
        GLES20.glUniform1f(gradientLocation, gradient);
        GLES20.glUniform1f(vignetteWidthLocation, vignetteWidth);
        GLES20.glUniform1f(ratioLocation, ratio);
        GLES20.glUniform1f(fallOffLocation, fallOff);
        GLES20.glUniform1f(intensityLocation, intensity);
        GLES20.glUniform1f(imageWidthFactorLocation, imageWidthFactor);
        GLES20.glUniform1f(imageHeightFactorLocation, imageHeightFactor);
        GLES20.glUniform1f(horizontalFactorLocation, horizontalFactor);
        GLES20.glUniform1f(alphaLocation, alpha);
    }
}
