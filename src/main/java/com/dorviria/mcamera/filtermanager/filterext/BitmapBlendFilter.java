/*
 * Blends an overlay bitmap over the input image by the overlay's alpha. setBlendBitmap may run on
 * any thread: it stores the bitmap and a changed flag under the filter's lock. passShaderValues on
 * the GL thread then turns a changed bitmap into a texture and binds it to unit 1. destroy frees
 * the texture and sets the flag again, so a later draw uploads the bitmap anew.
 */
package com.dorviria.mcamera.filtermanager.filterext;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import project.android.imageprocessing.filter.BasicFilter;

/** A preset step that lays a texture image over the input by the image's alpha. */
public class BitmapBlendFilter extends BasicFilter {
    private Bitmap blendBitmap;
    /**
     * True from setBlendBitmap until the next upload in passShaderValues.
     */
    private boolean bitmapChanged;
    /**
     * GL texture name of the uploaded bitmap; 0 means none yet.
     */
    private int blendTexture;
    private int blendHandle;

    public void setBlendBitmap(Bitmap bitmap) {
        synchronized (getLockObject()) {
            blendBitmap = bitmap;
            bitmapChanged = true;
        }
        markAsDirty();
    }

    @Override
    protected String getFragmentShader() {
        // Example: an overlay alpha of 0.25 gives 75% base colour plus 25% overlay colour. The
        // output alpha is always the base's.
        return "precision mediump float;\n"
                + "uniform sampler2D " + UNIFORM_TEXTURE0 + ";\n"
                + "uniform sampler2D " + UNIFORM_TEXTUREBASE + "1;\n"
                + "varying vec2 " + VARYING_TEXCOORD + ";\n"
                + "void main() {\n"
                + "  vec4 base = texture2D(" + UNIFORM_TEXTURE0 + ", " + VARYING_TEXCOORD + ");\n"
                + "  vec4 over = texture2D(" + UNIFORM_TEXTUREBASE + "1, " + VARYING_TEXCOORD + ");\n"
                + "  gl_FragColor = vec4(mix(base.rgb, over.rgb, over.a), base.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // The name UNIFORM_TEXTUREBASE + "1" matches the second sampler declared in the shader.
        blendHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_TEXTUREBASE + "1");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        synchronized (getLockObject()) {
            if (bitmapChanged) {
                // The old texture is deleted before a new one replaces it, so each bitmap change
                // keeps only one texture alive.
                if (blendTexture != 0) {
                    GLES20.glDeleteTextures(1, new int[]{blendTexture}, 0);
                }
                blendTexture = project.android.imageprocessing.c.TextureUtils.bitmapToTexture(blendBitmap);
                bitmapChanged = false;
            }
        }
        // The overlay goes on texture unit 1, and the uniform is set to 1 to point the second
        // sampler there.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blendTexture);
        GLES20.glUniform1i(blendHandle, 1);
    }

    @Override
    public void destroy() {
        super.destroy();
        synchronized (getLockObject()) {
            if (blendTexture != 0) {
                GLES20.glDeleteTextures(1, new int[]{blendTexture}, 0);
                blendTexture = 0;
            }
            // Sets the flag again when a bitmap is held, so a draw after re-creation uploads it
            // again.
            bitmapChanged = blendBitmap != null;
        }
    }
}
