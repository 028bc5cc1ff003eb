/*
 * Blends each incoming frame with this filter chain's own earlier output to give a trailing echo.
 * Before the base class handles a frame, newTextureReady records the downstream filter's output
 * texture as the previous frame. passShaderValues then binds that texture to unit 1 and uploads
 * strength, which onValueChanged updates from an animation source. The shader weights the two
 * samplers by a fixed RGB vector scaled by strength.
 */
package com.talvetra.honeyapp.media.filter.blend;

import android.opengl.GLES20;

import com.talvetra.honeyapp.animation.ValueListener;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.source.TextureSource;

public class TemporalBlendFilter extends BasicFilter implements ValueListener {
    private static final String STRENGTH_UNIFORM = "strength";
    private int strengthLocation;
    private int textureLocation;
    private float strength = 1.0f;
    /**
     * Zero means no earlier output is known yet; it is replaced from the target's output texture
     * on each new frame.
     */
    int previousTextureId = 0;
    /**
     * Its output texture is read back as the previous frame; when null, previousTextureId keeps
     * the first-frame fallback.
     */
    private BasicFilter targetFilter;

    public TemporalBlendFilter(BasicFilter target) {
        super();
        targetFilter = target;
    }

    /**
     * mix yields sampler1*(1-blend) + sampler0*blend per channel. At strength 1, red takes 95%
     * from sampler 0 and blue 50%; at strength 0 the output is sampler 1 alone.
     */
    String fragmentShader = "precision mediump float;\n\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture0;\n" +
            " uniform sampler2D inputImageTexture1;\n" +
            " \n" +
            " uniform float strength;\n" +
            " \n" +
            " void main() {\n" +
            "     vec3 blend = vec3(0.95, 0.8, 0.5) * strength;\n" +
            "     vec2 uv = textureCoordinate.xy;\n" +
            "     \n" +
            "     // Color from previous frames\n" +
            "     vec3 color1 = texture2D(inputImageTexture0, uv).rgb;\n" +
            "     \n" +
            "     // Color from current frame\n" +
            "     vec3 color2 = texture2D(inputImageTexture1, uv).rgb;\n" +
            "     \n" +
            "     // Color blending\n" +
            "     gl_FragColor = vec4(mix(color2, color1, blend), 1.0);\n" +
            " }";

    @Override
    protected void passShaderValues() {
        super.passShaderValues();

        // On the first pass there is no earlier output, so the current input stands in and the
        // frame blends with itself.
        if (previousTextureId == 0) {
            previousTextureId = this.texture_in;
        }
        GLES20.glUniform1f(strengthLocation, strength);

        // previous frame's texture goes to texture unit 1
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, previousTextureId);
        GLES20.glUniform1i(textureLocation, 1);
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        strengthLocation = GLES20.glGetUniformLocation(programHandle, STRENGTH_UNIFORM);
        textureLocation = GLES20.glGetUniformLocation(programHandle, "inputImageTexture1");
    }

    @Override
    protected String getFragmentShader() {
        return fragmentShader;
    }

    @Override
    public void newTextureReady(int texture, TextureSource source, boolean newData) {
        if (targetFilter != null) {
            previousTextureId = targetFilter.getTextOutID();
        }
        super.newTextureReady(texture, source, newData);
    }

    @Override
    public void onValueChanged(float value) {
        strength = value;
    }
}
