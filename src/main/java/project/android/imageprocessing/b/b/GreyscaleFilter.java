/*
 * Writes each pixel's luminance, a weighted sum of red, green and blue, into all three channels
 * and keeps alpha. The weights add up to 1, so white stays white.
 */
package project.android.imageprocessing.b.b;

import project.android.imageprocessing.filter.BasicFilter;

/** Greyscale: luminance of each pixel in all three channels. */
public class GreyscaleFilter extends BasicFilter {
    @Override
    protected String getFragmentShader() {
        return "precision mediump float;\n"
                + "uniform sampler2D " + UNIFORM_TEXTURE0 + ";\n"
                + "varying vec2 " + VARYING_TEXCOORD + ";\n"
                + "void main() {\n"
                + "  vec4 color = texture2D(" + UNIFORM_TEXTURE0 + ", " + VARYING_TEXCOORD + ");\n"
                + "  float l = dot(color.rgb, vec3(0.2125, 0.7154, 0.0721));\n"
                + "  gl_FragColor = vec4(vec3(l), color.a);\n"
                + "}\n";
    }
}
