/*
 * Overlays the second input on the first. For each pixel the colour moves from base to overlay by
 * the overlay's alpha, and the result keeps the base's alpha.
 */
package project.android.imageprocessing.render;

import project.android.imageprocessing.b.MultiInputFilter;

/** Two inputs: the second is laid over the first by its alpha. */
public class BlendFilter extends MultiInputFilter {
    public BlendFilter() {
        // Takes two inputs; the second is sampled through the uniform named UNIFORM_TEXTUREBASE
        // followed by 1.
        super(2);
    }

    @Override
    protected String getFragmentShader() {
        // An overlay alpha of 0.25 gives 75 percent base colour and 25 percent overlay colour. A
        // fully transparent overlay leaves the base untouched.
        return "precision mediump float;\n"
                + "uniform sampler2D " + UNIFORM_TEXTURE0 + ";\n"
                + "uniform sampler2D " + UNIFORM_TEXTUREBASE + "1;\n"
                + "varying vec2 " + VARYING_TEXCOORD + ";\n"
                + "void main() {\n"
                + "  vec4 base = texture2D(" + UNIFORM_TEXTURE0 + ", " + VARYING_TEXCOORD + ");\n"
                + "  vec4 overlay = texture2D(" + UNIFORM_TEXTUREBASE + "1, " + VARYING_TEXCOORD + ");\n"
                + "  gl_FragColor = vec4(mix(base.rgb, overlay.rgb, overlay.a), base.a);\n"
                + "}\n";
    }
}
