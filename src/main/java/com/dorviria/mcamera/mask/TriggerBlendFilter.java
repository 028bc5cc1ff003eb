/*
 * Combines three inputs in one shader pass: the original frame, an effect frame, and a mask whose
 * alpha marks the body. The blend and body switches and the optional stroke colour are plain
 * fields sent as uniforms on each draw. Face data passed in is stored, but the shader does not
 * read it.
 */
package com.dorviria.mcamera.mask;

import android.opengl.GLES20;

import com.welnotec.FaceDetectInterface;
import com.welnotec.MMCVInfo;

import project.android.imageprocessing.b.MultiInputFilter;

/**
 * Blends an effect (input 1) into the original (input 0) through a segmentation mask (input 2):
 * on the body, or around it when segmentBody is off. With blending off the effect shows alone.
 */
public class TriggerBlendFilter extends MultiInputFilter implements FaceDetectInterface {
    private boolean blend;
    private boolean segmentBody;
    private float[] strokeColor;
    private MMCVInfo mmcvInfo;
    private int blendHandle;
    private int bodyHandle;
    private int strokeHandle;

    public TriggerBlendFilter(int numOfInputs) {
        super(numOfInputs);
    }

    public void setBlend(boolean onBlend) {
        blend = onBlend;
    }

    public void setSegmentBody(boolean body) {
        segmentBody = body;
    }

    /** RGBA of a line drawn on the mask's edge; null draws none. */
    public void setSegmentStrokeColor(float[] color) {
        strokeColor = color;
    }

    @Override
    public void setMMCVInfo(MMCVInfo info) {
        mmcvInfo = info;
    }

    @Override
    protected String getFragmentShader() {
        // With body on, m equals the mask alpha, so the effect shows on the body; with it off, m
        // is 1 - mask. Example: mask 0.8 with body off gives 20% effect and 80% original. With
        // blending off, the mask is ignored and the effect shows everywhere.
        return "precision mediump float;\n"
                + "uniform sampler2D " + UNIFORM_TEXTURE0 + ";\n"
                + "uniform sampler2D " + UNIFORM_TEXTUREBASE + "1;\n"
                + "uniform sampler2D " + UNIFORM_TEXTUREBASE + "2;\n"
                + "uniform float u_Blend;\n"
                + "uniform float u_Body;\n"
                + "uniform vec4 u_Stroke;\n"
                + "varying vec2 " + VARYING_TEXCOORD + ";\n"
                + "void main() {\n"
                + "  vec4 base = texture2D(" + UNIFORM_TEXTURE0 + ", " + VARYING_TEXCOORD + ");\n"
                + "  vec4 effect = texture2D(" + UNIFORM_TEXTUREBASE + "1, " + VARYING_TEXCOORD + ");\n"
                + "  float mask = texture2D(" + UNIFORM_TEXTUREBASE + "2, " + VARYING_TEXCOORD + ").a;\n"
                + "  float m = u_Body > 0.5 ? mask : 1.0 - mask;\n"
                + "  vec4 color = u_Blend > 0.5 ? mix(base, effect, m) : effect;\n"
                + "  float edge = smoothstep(0.4, 0.5, mask) * (1.0 - smoothstep(0.5, 0.6, mask));\n"
                + "  gl_FragColor = mix(color, vec4(u_Stroke.rgb, 1.0), edge * u_Stroke.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // Looks up the three uniform handles in the linked program for passShaderValues.
        blendHandle = GLES20.glGetUniformLocation(programHandle, "u_Blend");
        bodyHandle = GLES20.glGetUniformLocation(programHandle, "u_Body");
        strokeHandle = GLES20.glGetUniformLocation(programHandle, "u_Stroke");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // The switches go in as 1 or 0, and the shader tests them against 0.5.
        GLES20.glUniform1f(blendHandle, blend ? 1f : 0f);
        GLES20.glUniform1f(bodyHandle, segmentBody ? 1f : 0f);
        // A null colour sends alpha 0, so no edge line is drawn. A three-element colour gets alpha
        // 1. The line appears where mask alpha lies between 0.4 and 0.6 and is strongest at 0.5.
        float[] c = strokeColor == null ? new float[]{0f, 0f, 0f, 0f} : strokeColor;
        GLES20.glUniform4f(strokeHandle, c[0], c[1], c[2], c.length > 3 ? c[3] : 1f);
    }
}
