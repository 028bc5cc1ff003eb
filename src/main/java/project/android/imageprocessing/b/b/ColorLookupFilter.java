/*
 * Replaces each colour with an entry from a lookup image, then mixes that with the original by
 * intensity, keeping alpha. setLookupBitmap stores the bitmap under the lock. The texture is built
 * on the next draw, on the drawing thread, and bound to unit 1.
 */
package project.android.imageprocessing.b.b;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Colour lookup: each pixel's colour is replaced by the entry of a 512x512 lookup image
 * (8x8 tiles of 64x64, blue selecting the tile).
 */
public class ColorLookupFilter extends BasicFilter {
    private Bitmap lookupBitmap;
    private boolean lookupChanged;
    private int lookupTexture;
    private int lookupHandle;
    private float intensity = 1.0f;
    private int intensityHandle;

    public void setLookupBitmap(Bitmap bitmap) {
        synchronized (getLockObject()) {
            lookupBitmap = bitmap;
            lookupChanged = true;
        }
        markAsDirty();
    }

    public Bitmap getLookupBitmap() {
        return lookupBitmap;
    }

    /**
     * 1 gives the full lookup colour and 0 the original; values in between mix linearly.
     */
    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    protected String getFragmentShader() {
        // Blue, scaled to 0..63, chooses two neighbouring tiles, placed at the floor and the
        // ceiling of that value in the 8x8 grid. Red and green pick the cell inside each tile,
        // inset by half a texel, and the two samples are mixed by the fraction. Example: blue 0.5
        // gives 31.5, so tile 31 sits at column 7, row 3 and tile 32 at column 0, row 4, each
        // weighted 0.5.
        return "precision mediump float;\n"
                + "uniform sampler2D " + UNIFORM_TEXTURE0 + ";\n"
                + "uniform sampler2D " + UNIFORM_TEXTUREBASE + "1;\n"
                + "uniform float u_Intensity;\n"
                + "varying vec2 " + VARYING_TEXCOORD + ";\n"
                + "void main() {\n"
                + "  vec4 color = texture2D(" + UNIFORM_TEXTURE0 + ", " + VARYING_TEXCOORD + ");\n"
                + "  float blue = color.b * 63.0;\n"
                + "  vec2 q1; q1.y = floor(floor(blue) / 8.0); q1.x = floor(blue) - q1.y * 8.0;\n"
                + "  vec2 q2; q2.y = floor(ceil(blue) / 8.0); q2.x = ceil(blue) - q2.y * 8.0;\n"
                + "  vec2 t1 = q1 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n"
                + "  vec2 t2 = q2 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n"
                + "  vec4 c1 = texture2D(" + UNIFORM_TEXTUREBASE + "1, t1);\n"
                + "  vec4 c2 = texture2D(" + UNIFORM_TEXTUREBASE + "1, t2);\n"
                + "  vec4 looked = mix(c1, c2, fract(blue));\n"
                + "  gl_FragColor = vec4(mix(color.rgb, looked.rgb, u_Intensity), color.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        lookupHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_TEXTUREBASE + "1");
        intensityHandle = GLES20.glGetUniformLocation(programHandle, "u_Intensity");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        synchronized (getLockObject()) {
            // An old texture is deleted before its replacement is created, and the flag is cleared
            // so the upload happens once per change.
            if (lookupChanged) {
                if (lookupTexture != 0) {
                    GLES20.glDeleteTextures(1, new int[]{lookupTexture}, 0);
                }
                lookupTexture = project.android.imageprocessing.c.TextureUtils.bitmapToTexture(lookupBitmap);
                lookupChanged = false;
            }
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
        GLES20.glUniform1i(lookupHandle, 1);
        GLES20.glUniform1f(intensityHandle, intensity);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (lookupTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{lookupTexture}, 0);
            lookupTexture = 0;
        }
        // A stored bitmap is flagged so the next draw after re-initialisation uploads it again.
        lookupChanged = lookupBitmap != null;
    }
}
