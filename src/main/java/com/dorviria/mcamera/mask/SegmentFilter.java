package com.dorviria.mcamera.mask;

/**
 * Body segmentation mask of the frame (alpha = body). The segmentation runs in the native face
 * library on the device; without its result the mask is empty.
 */
public class SegmentFilter extends FaceDetectFilter {
    @Override
    protected String getFragmentShader() {
        return "precision mediump float;\n"
                + "uniform sampler2D " + UNIFORM_TEXTURE0 + ";\n"
                + "varying vec2 " + VARYING_TEXCOORD + ";\n"
                + "void main() {\n"
                + "  gl_FragColor = vec4(texture2D(" + UNIFORM_TEXTURE0 + ", " + VARYING_TEXCOORD + ").rgb, 0.0);\n"
                + "}\n";
    }
}
