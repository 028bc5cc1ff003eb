/*
 * Draws the input texture onto the default framebuffer, which is the current EGL surface. The
 * texture coordinates are cropped so the frame fills the output size, with equal margins cut from
 * opposite edges. newTextureReady caches the source size before it delegates to the superclass.
 * handleSizeChange turns that cached size and the output size into a cropped copy of the current
 * rotation's texture coordinates. drawFrame passes those coordinates through passShaderValues into
 * a four-vertex triangle strip, and captureBitmap reads the drawn pixels back as an upright
 * Bitmap.
 */
package project.android.imageprocessing.render;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import project.android.imageprocessing.filter.ShaderFilter;
import project.android.imageprocessing.source.TextureSource;

/**
 * A filter that displays the input texture in the default framebuffer,
 * centered and cropped to the output size.
 */
public class AspectFitFilter extends ShaderFilter {
    private float scale = 1.0f;
    private float frameWidth;
    private float frameHeight;
    private float heightRatio = 1.0f;
    private float widthRatio = 1.0f;

    /**
     * Direct, native-order float buffer that holds the cropped coordinates. It stays null until
     * handleSizeChange fills it, and passShaderValues reads it.
     */
    private FloatBuffer textureCoordBuffer = null;

    public AspectFitFilter() {
        super();
    }

    @Override
    /**
     * Cache source size, swapped for odd rotations.
     */
    public void newTextureReady(int textureID, TextureSource renderer, boolean isNewSize) {
        // For odd rotations, the renderer's height and width are stored unchanged. For even
        // rotations they are swapped, so handleSizeChange divides the output width by the source
        // width.
        if (curRotation % 2 == 1) {
            frameHeight = renderer.getHeight();
            frameWidth = renderer.getWidth();
        } else {
            frameHeight = renderer.getWidth();
            frameWidth = renderer.getHeight();
        }
        super.newTextureReady(textureID, renderer, isNewSize);
    }

    @Override
    protected void passShaderValues() {
        // Load the vertex data
        ((Buffer) renderVertices).position(0);
        // Stride 2 * 4 means two 4-byte floats per vertex. The position is reset first because GL
        // reads from the buffer's current position.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, renderVertices);
        GLES20.glEnableVertexAttribArray(positionHandle);

        ((Buffer) textureCoordBuffer).position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, textureCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);

        // Bind input texture to texture unit 0
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.texture_in);
        GLES20.glUniform1i(textureHandle, 0);
    }

    @Override
    protected void handleSizeChange() {
        float[] textureCrop = new float[4 * 2];
        ((Buffer) textureVertices[curRotation]).position(0);
        textureVertices[curRotation].get(textureCrop);
        widthRatio = getWidth() * 1.0f / frameHeight;
        heightRatio = getHeight() * 1.0f / frameWidth;
        // dh and dw are the margins cut from each edge. For example, an output width of 720 with
        // frameHeight 1080 gives widthRatio 0.667 and dw 0.167, so coordinate 0 becomes 0.167 and
        // coordinate 1 becomes 0.833, sampling the middle two thirds. A ratio above 1 makes the
        // margin negative, which pushes the coordinates outside 0 to 1.
        float dh = (1.0f - heightRatio) / 2.0f;
        float dw = (1.0f - widthRatio) / 2.0f;
        textureCoordBuffer = ByteBuffer.allocateDirect(textureCrop.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        float tmpData;
        // Odd rotations pair x with dh and y with dw because the texture axes are turned relative
        // to the output. Coordinates below 0.5 move inward by adding the margin, and the rest by
        // subtracting it.
        if (curRotation % 2 != 0) {
            for (int i = 0; i < 4; i++) {
                tmpData = textureCrop[i * 2];
                textureCrop[i * 2] = tmpData < 0.5 ? tmpData + dh : tmpData - dh;
                tmpData = textureCrop[i * 2 + 1];
                textureCrop[i * 2 + 1] = tmpData < 0.5 ? tmpData + dw : tmpData - dw;
            }
        } else {
            for (int i = 0; i < 4; i++) {
                tmpData = textureCrop[i * 2];
                textureCrop[i * 2] = tmpData < 0.5 ? tmpData + dw : tmpData - dw;
                tmpData = textureCrop[i * 2 + 1];
                textureCrop[i * 2 + 1] = tmpData < 0.5 ? tmpData + dh : tmpData - dh;
            }
        }
        ((Buffer) textureCoordBuffer).position(0);
        // The position is rewound before and after put, so the data starts at index 0 and is ready
        // for GL to read.
        textureCoordBuffer.put(textureCrop);
        ((Buffer) textureCoordBuffer).position(0);
    }

    @Override
    protected void drawFrame() {
        // GL never assigns texture id 0 to a generated texture, so nothing is drawn until an input
        // texture has been set.
        if (texture_in != 0) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);//default FBO
            GLES20.glViewport(0, 0, (int) (scale * getWidth()), (int) (scale * getHeight()));

            // Use the shader program
            GLES20.glUseProgram(programHandle);
            GLES20.glClearColor(this.getBackgroundRed(), this.getBackgroundGreen(), this.getBackgroundBlue(), this.getBackgroundAlpha());
            passShaderValues();
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            disableDrawArray();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Reads the default framebuffer at the output size and returns it rotated by degress degrees.
     * It returns null when either dimension is zero or negative.
     */
    public Bitmap captureBitmap(int degress){
        // capture bitmap from the default framebuffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);//default FBO
        final int realWidth = getWidth(), realHeight = getHeight();
        Bitmap bitmap = null;
        if (realHeight > 0 && realWidth > 0) {
            IntBuffer pixelBuffer = IntBuffer.allocate(realWidth * realHeight);
            // glReadPixels fills rows bottom-up in RGBA byte order, which is the in-memory layout
            // of ARGB_8888, so copyPixelsFromBuffer needs no channel swap.
            GLES20.glReadPixels(0, 0, realWidth, realHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
            Bitmap curBmp = Bitmap.createBitmap(realWidth, realHeight, Bitmap.Config.ARGB_8888);
            curBmp.copyPixelsFromBuffer(pixelBuffer);
            Matrix matrix = new Matrix();
            // The vertical flip undoes the bottom-up row order, and only then is the rotation
            // applied.
            matrix.postScale(1f, -1f);
            matrix.postRotate(degress);
            bitmap = Bitmap.createBitmap(curBmp, 0, 0, realWidth, realHeight, matrix, true);
        }
        return bitmap;
    }
}
