/*
 * Adds one constant to the red, green and blue of each pixel and leaves alpha unchanged; negative
 * values darken. Example: brightness 0.2 turns a red of 0.5 into 0.7. In a normalised fixed-point
 * target, a sum above 1 is clamped to 1.
 */
package project.android.imageprocessing.b.b;

import android.opengl.GLES20;

import project.android.imageprocessing.filter.BasicFilter;

/** Brightness: adds the brightness value to each colour channel. */
public class BrightnessFilter extends BasicFilter {
    private float brightness;
    private int brightnessHandle;

    public BrightnessFilter(float brightness) {
        this.brightness = brightness;
    }

    /**
     * Only the field changes; passShaderValues sends it as u_Brightness on every draw.
     */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public float getBrightness() {
        return brightness;
    }

    @Override
    protected String getFragmentShader() {
        return "precision mediump float;\n"
                + "uniform sampler2D " + UNIFORM_TEXTURE0 + ";\n"
                + "uniform float u_Brightness;\n"
                + "varying vec2 " + VARYING_TEXCOORD + ";\n"
                + "void main() {\n"
                + "  vec4 color = texture2D(" + UNIFORM_TEXTURE0 + ", " + VARYING_TEXCOORD + ");\n"
                + "  gl_FragColor = vec4(color.rgb + vec3(u_Brightness), color.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        brightnessHandle = GLES20.glGetUniformLocation(programHandle, "u_Brightness");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(brightnessHandle, brightness);
    }
}
