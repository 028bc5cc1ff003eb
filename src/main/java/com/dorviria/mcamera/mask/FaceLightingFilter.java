/*
 * Brightens each pixel with the curve 1 - (1 - c)^2 and mixes the result with the original by the
 * lighting scale. The scale reaches the shader as a uniform on every draw, so changing it needs no
 * rebuild.
 */
package com.dorviria.mcamera.mask;

import android.opengl.GLES20;

/** Lightens the picture by the skin lighting scale. */
public class FaceLightingFilter extends FaceDetectFilter {
    private float lightingScale;
    private int scaleHandle;

    public void setSkinLightingScale(float scale) {
        lightingScale = scale;
    }

    @Override
    protected String getFragmentShader() {
        // Worked example: a channel of 0.5 becomes 0.75 at scale 1 and 0.625 at scale 0.5. Alpha
        // passes through unchanged.
        return "precision mediump float;\n"
                + "uniform sampler2D " + UNIFORM_TEXTURE0 + ";\n"
                + "uniform float u_Scale;\n"
                + "varying vec2 " + VARYING_TEXCOORD + ";\n"
                + "void main() {\n"
                + "  vec4 c = texture2D(" + UNIFORM_TEXTURE0 + ", " + VARYING_TEXCOORD + ");\n"
                + "  gl_FragColor = vec4(mix(c.rgb, vec3(1.0) - (vec3(1.0) - c.rgb) * (vec3(1.0) - c.rgb), u_Scale), c.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // Looks up the u_Scale uniform in the linked program; passShaderValues writes through this
        // handle.
        scaleHandle = GLES20.glGetUniformLocation(programHandle, "u_Scale");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(scaleHandle, lightingScale);
    }
}
