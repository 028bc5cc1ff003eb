package com.talvetra.honeyapp.media.filter;

import android.graphics.PointF;
import android.opengl.GLES20;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Darkens the picture away from a centre point: each pixel is scaled by 1 - radius * d^2, d being
 * its distance from the centre in texture space, so radius 0 leaves the picture unchanged and a
 * larger radius closes the light in.
 */
public class VignetteCenterFilter extends BasicFilter {
    private static final String UNIFORM_RADIUS = "u_Radius";
    private static final String UNIFORM_CENTER = "u_Center";
    private float radius;
    private PointF center;
    private int radiusHandle;
    private int centerHandle;

    public VignetteCenterFilter(float radius, PointF center) {
        this.radius = radius;
        this.center = center;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    protected String getFragmentShader() {
        return "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float u_Radius;\n" +
                "uniform vec2 u_Center;\n" +
                "void main(){\n" +
                "   vec4 color = texture2D(inputImageTexture0, textureCoordinate);\n" +
                "   float d = distance(textureCoordinate, u_Center);\n" +
                "   float light = clamp(1.0 - u_Radius * d * d, 0.0, 1.0);\n" +
                "   gl_FragColor = vec4(color.rgb * light, color.a);\n" +
                "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        radiusHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_RADIUS);
        centerHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_CENTER);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(radiusHandle, radius);
        GLES20.glUniform2f(centerHandle, center.x, center.y);
    }
}
