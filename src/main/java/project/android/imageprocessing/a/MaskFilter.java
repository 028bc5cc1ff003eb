/*
 * Uses a bitmap as an alpha mask. The input's colour is kept and its alpha is multiplied by the
 * mask's alpha at the same texture coordinate, so the mask stretches over the whole frame. setMask
 * may run on another thread and only stores the bitmap under the lock. The GL texture is built
 * during the next draw and bound to unit 1.
 */
package project.android.imageprocessing.a;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import project.android.imageprocessing.filter.BasicFilter;

/** Masks its input with a bitmap: the output alpha is the mask's alpha (set with setMask(Bitmap)). */
public class MaskFilter extends BasicFilter {
    private Bitmap mask;
    private boolean maskChanged;
    private int maskTexture;
    private int maskHandle;

    public void setMask(Bitmap mask) {
        synchronized (getLockObject()) {
            this.mask = mask;
            maskChanged = true;
        }
        markAsDirty();
    }

    @Override
    protected String getFragmentShader() {
        return "precision mediump float;\n"
                + "uniform sampler2D " + UNIFORM_TEXTURE0 + ";\n"
                + "uniform sampler2D " + UNIFORM_TEXTUREBASE + "1;\n"
                + "varying vec2 " + VARYING_TEXCOORD + ";\n"
                + "void main() {\n"
                + "  vec4 color = texture2D(" + UNIFORM_TEXTURE0 + ", " + VARYING_TEXCOORD + ");\n"
                + "  vec4 mask = texture2D(" + UNIFORM_TEXTUREBASE + "1, " + VARYING_TEXCOORD + ");\n"
                + "  gl_FragColor = vec4(color.rgb, color.a * mask.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        maskHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_TEXTUREBASE + "1");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        synchronized (getLockObject()) {
            // A changed mask is turned into a texture at most once per draw, and the previous
            // texture is deleted first.
            if (maskChanged) {
                if (maskTexture != 0) {
                    GLES20.glDeleteTextures(1, new int[]{maskTexture}, 0);
                }
                maskTexture = project.android.imageprocessing.c.TextureUtils.bitmapToTexture(mask);
                maskChanged = false;
            }
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
        GLES20.glUniform1i(maskHandle, 1);
    }

    @Override
    public void destroy() {
        super.destroy();
        synchronized (getLockObject()) {
            if (maskTexture != 0) {
                GLES20.glDeleteTextures(1, new int[]{maskTexture}, 0);
                maskTexture = 0;
            }
            // Once the texture is deleted, a stored mask is flagged so the next draw after
            // re-initialisation uploads it again; with no mask, nothing is rebuilt.
            maskChanged = mask != null;
        }
    }
}
