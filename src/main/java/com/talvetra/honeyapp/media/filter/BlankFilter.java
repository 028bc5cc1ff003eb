/*
 * Filter whose fragment shader never samples its input texture and paints every pixel opaque
 * white; getFragmentShader returns the same shader text each time.
 */
package com.talvetra.honeyapp.media.filter;

public class BlankFilter extends project.android.imageprocessing.filter.BasicFilter {

    String fragmentShaderSource = "precision mediump float;\n" +
            "uniform sampler2D inputImageTexture0;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main(){\n" +
            "   gl_FragColor = vec4(vec3(1.0),1.0);\n}\n";

    @Override
    protected String getFragmentShader() {
        return fragmentShaderSource;
    }
}
