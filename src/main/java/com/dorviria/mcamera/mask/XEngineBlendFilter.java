package com.dorviria.mcamera.mask;

import android.opengl.GLES20;

import project.android.imageprocessing.b.MultiInputFilter;

/**
 * Lays the 3D engine's layers (inputs 1 and on, e.g. models and brush strokes) over the camera
 * image (input 0) by their alpha. With segmentBody on, a layer is drawn only where it is opaque
 * enough to cover the body, so the person stays in front of faint layers.
 */
public class XEngineBlendFilter extends MultiInputFilter {
    private boolean segmentBody;
    private int bodyHandle;

    public XEngineBlendFilter(int numOfInputs) {
        super(numOfInputs);
    }

    public void setSegmentBody(boolean body) {
        segmentBody = body;
    }

    @Override
    protected String getFragmentShader() {
        StringBuilder shader = new StringBuilder("precision mediump float;\n")
                .append("uniform sampler2D ").append(UNIFORM_TEXTURE0).append(";\n");
        for (int i = 1; i < numOfInputs; i++) {
            shader.append("uniform sampler2D ").append(UNIFORM_TEXTUREBASE).append(i).append(";\n");
        }
        shader.append("uniform float u_Body;\n")
                .append("varying vec2 ").append(VARYING_TEXCOORD).append(";\n")
                .append("void main() {\n")
                .append("  vec4 color = texture2D(").append(UNIFORM_TEXTURE0).append(", ").append(VARYING_TEXCOORD).append(");\n")
                .append("  vec4 layer;\n");
        for (int i = 1; i < numOfInputs; i++) {
            shader.append("  layer = texture2D(").append(UNIFORM_TEXTUREBASE).append(i).append(", ").append(VARYING_TEXCOORD).append(");\n")
                    .append("  color = mix(color, vec4(layer.rgb, 1.0), u_Body > 0.5 ? step(0.5, layer.a) : layer.a);\n");
        }
        return shader.append("  gl_FragColor = color;\n}\n").toString();
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        bodyHandle = GLES20.glGetUniformLocation(programHandle, "u_Body");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(bodyHandle, segmentBody ? 1f : 0f);
    }
}
