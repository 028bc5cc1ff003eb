/*
 * Draws a sketch look. For each pixel the shader takes the luminance difference between the texels
 * one step left and right, and one step above and below. It paints the length of that gradient as
 * darkness on white, with alpha 1. Texel sizes come from TexelSamplingFilter's uniforms.
 */
package project.android.imageprocessing.b.d;

import project.android.imageprocessing.b.TexelSamplingFilter;

/** Sketch: edge strength from the neighbouring texels, drawn dark on white. */
public class SketchFilter extends TexelSamplingFilter {
    @Override
    protected String getFragmentShader() {
        // Flat areas give h = v = 0 and so pure white. A gradient length of 1 or more gives 0 or
        // less, which becomes black when it is written to the colour buffer.
        return "precision mediump float;\n"
                + "uniform sampler2D " + UNIFORM_TEXTURE0 + ";\n"
                + "uniform float u_TexelWidth;\n"
                + "uniform float u_TexelHeight;\n"
                + "varying vec2 " + VARYING_TEXCOORD + ";\n"
                + "float lum(vec2 p) { return dot(texture2D(" + UNIFORM_TEXTURE0 + ", p).rgb, vec3(0.2125, 0.7154, 0.0721)); }\n"
                + "void main() {\n"
                + "  vec2 dx = vec2(u_TexelWidth, 0.0);\n"
                + "  vec2 dy = vec2(0.0, u_TexelHeight);\n"
                + "  vec2 t = " + VARYING_TEXCOORD + ";\n"
                + "  float h = lum(t + dx) - lum(t - dx);\n"
                + "  float v = lum(t + dy) - lum(t - dy);\n"
                + "  float edge = length(vec2(h, v));\n"
                + "  gl_FragColor = vec4(vec3(1.0 - edge), 1.0);\n"
                + "}\n";
    }
}
