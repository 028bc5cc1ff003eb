/*
 * Blurs the image along one direction with a nine-tap weighted fragment shader that samples the
 * pixel and points one to four steps either way along a texel offset. handleSizeChange recomputes
 * that offset from a blur length in pixels and an angle in degrees whenever the size changes. Once
 * setTexelOffset has been called, the offset stays as given.
 */
package com.talvetra.honeyapp.media.filter;

import project.android.imageprocessing.b.TexelSamplingFilter;

public class DirectionalBlurFilter extends TexelSamplingFilter {

    /**
     * Pixel distance of one sample step; handleSizeChange divides it by the width and height to
     * get texture-coordinate units.
     */
    private float blurSize;
    /**
     * Blur direction in degrees: 0 steps along x, 90 along y.
     */
    private float degree;
    /**
     * Set by setTexelOffset: the sample step stays as given instead of following the size.
     */
    private boolean fixedOffset;

    public DirectionalBlurFilter() {
        this(0, 0);
    }

    /**
     * Values are in texture coordinates, not pixels. After this call, later size changes and
     * setBlurSize no longer change the step.
     */
    public void setTexelOffset(float x, float y) {
        fixedOffset = true;
        texelWidth = x;
        texelHeight = y;
    }

    public DirectionalBlurFilter(float blurSize, float degree) {
        this.blurSize = blurSize;
        this.degree = degree;
    }

    /**
     * Takes effect only at the next handleSizeChange, and not at all once a fixed offset is set.
     */
    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }



    @Override
    protected String getFragmentShader() {
        // The weights are 0.18 + 2 × (0.15 + 0.12 + 0.09 + 0.05) = 1.0, so overall brightness is
        // kept. The samples span ±4 steps.
        return "" +
                "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "varying vec2 textureCoordinate;\n" +

                "uniform float u_TexelWidth;\n" +
                "uniform float u_TexelHeight;\n" +
                "void main(){\n" +
                "   vec2 step = vec2(u_TexelWidth, u_TexelHeight);\n" +
                "   vec4 fragColour = texture2D(inputImageTexture0, textureCoordinate) * 0.18;\n" +
                "   fragColour += texture2D(inputImageTexture0, textureCoordinate + step) * 0.15;\n" +
                "   fragColour += texture2D(inputImageTexture0, textureCoordinate - step) * 0.15;\n" +
                "   fragColour += texture2D(inputImageTexture0, textureCoordinate + step * 2.0) * 0.12;\n" +
                "   fragColour += texture2D(inputImageTexture0, textureCoordinate - step * 2.0) * 0.12;\n" +
                "   fragColour += texture2D(inputImageTexture0, textureCoordinate + step * 3.0) * 0.09;\n" +
                "   fragColour += texture2D(inputImageTexture0, textureCoordinate - step * 3.0) * 0.09;\n" +
                "   fragColour += texture2D(inputImageTexture0, textureCoordinate + step * 4.0) * 0.05;\n" +
                "   fragColour += texture2D(inputImageTexture0, textureCoordinate - step * 4.0) * 0.05;\n" +
                "   gl_FragColor = fragColour;\n" +
                "}\n";
    }

    @Override
    protected void handleSizeChange() {
        // The fixed values are saved before super.handleSizeChange and put back afterwards, so the
        // size update cannot replace them.
        if (fixedOffset) {
            float x = texelWidth;
            float y = texelHeight;
            super.handleSizeChange();
            texelWidth = x;
            texelHeight = y;
            return;
        }
        super.handleSizeChange();
        // Example: blurSize 4 and degree 0 at width 720 give texelWidth = 4/720 ≈ 0.0056 and
        // texelHeight = 0. Degree 90 gives texelHeight = 4/height and a texelWidth of almost 0.
        texelWidth = (float) (blurSize * Math.cos(degree * Math.PI / 180)) / getWidth();
        texelHeight = (float) (blurSize * Math.sin(degree * Math.PI / 180)) / getHeight();
    }

}
