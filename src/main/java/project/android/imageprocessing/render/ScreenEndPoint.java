/*
 * Ends a graph on the window. newTextureReady records the texture and its size, draws, and then
 * releases the source's render buffer. drawFrame binds frame buffer 0 first, so output goes to the
 * surface and not to an offscreen target.
 */
package project.android.imageprocessing.render;

import android.opengl.GLES20;

import project.android.imageprocessing.GLRenderer;
import project.android.imageprocessing.renderer.TextureInput;
import project.android.imageprocessing.source.TextureSource;

/** The end of a graph: draws the texture it gets onto the current window surface. */
public class ScreenEndPoint extends GLRenderer implements TextureInput {
    /**
     * Has the same corners as PLAIN with x negated, which flips the image left to right.
     */
    private static final float[] MIRRORED = {1f, -1f, -1f, -1f, 1f, 1f, -1f, 1f};
    private static final float[] PLAIN = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private boolean mirror;

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        // Rebuilds the vertex buffer at once, so the change shows from the next drawn frame.
        renderVertices = toBuffer(mirror ? MIRRORED : PLAIN);
    }

    public boolean isMirror() {
        return mirror;
    }

    @Override
    public void newTextureReady(int texture, TextureSource source, boolean newData) {
        texture_in = texture;
        setWidth(source.getWidth());
        setHeight(source.getHeight());
        onDrawFrame();
        source.unlockRenderBuffer();
    }

    @Override
    protected void drawFrame() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        super.drawFrame();
    }
}
