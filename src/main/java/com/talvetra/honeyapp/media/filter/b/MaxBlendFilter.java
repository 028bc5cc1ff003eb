/*
 * Fragment-shader filter that outputs, for each colour channel, the larger of the first texture
 * clamped to at most 1.0 and the second texture lowered by the afLength uniform. Example with
 * afLength 0.2: source 1.3 and destination 0.7 give max(1.0, 0.5) = 1.0.
 */
package com.talvetra.honeyapp.media.filter.b;

import android.opengl.GLES20;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * 比较两张图片每个像素的亮度大小，选亮度值较高的像素的过程。
 */
public class MaxBlendFilter extends BasicFilter {
    int afLengthHandle;
    /**
     * Uploaded on every draw; nothing in this class assigns it, so it keeps Java's default 0.0
     * unless it is set from within the package.
     */
    float afLengthValue;
    final String uniformName = "afLength";
    private String fragmentShader = "" +
            "precision highp float; \n" +
            "varying vec2 TexCoord; \n" +
            "uniform float afLength;\n" +
            "uniform sampler2D srcTex;\n" +
            "uniform sampler2D dstTex;\n" +
            "void main(){ \n" +
            " vec3 src= min(texture2D(srcTex, TexCoord).rgb,vec3(1.0));\n" +
            " vec3 dst= (texture2D(dstTex, TexCoord).rgb-afLength);\n" +
            " gl_FragColor = vec4(max(src,dst),0.0);\n" +
            "}";

    public MaxBlendFilter() {
    }

    @Override
    protected void initWithGLContext() {
        super.initWithGLContext();
        // Must follow super, which sets up the program that programHandle refers to.
        afLengthHandle = GLES20.glGetUniformLocation(programHandle, uniformName);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(afLengthHandle, afLengthValue);
    }

    @Override
    protected String getFragmentShader() {
        return fragmentShader;
    }
}
