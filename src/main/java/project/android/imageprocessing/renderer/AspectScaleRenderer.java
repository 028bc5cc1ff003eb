/*
 * GL renderer stage that takes a texture pushed by a TextureSource and draws it as a full-viewport
 * quad. newTextureReady copies the texture handle and the source's size into the base renderer,
 * recomputes scale from that size, and then draws at once. The render size comes from the shared
 * RendererContext when the GL context is initialised.
 */
package project.android.imageprocessing.renderer;

import android.opengl.GLES20;

import project.android.imageprocessing.GLRenderer;
import project.android.imageprocessing.RendererContext;
import project.android.imageprocessing.source.TextureSource;

public class AspectScaleRenderer extends GLRenderer implements TextureInput {

    /**
     * Starts at 0.55, but each newTextureReady overwrites it with width / height. For example, a
     * 1280x720 source gives about 1.778.
     */
    private float scale;
    private RendererContext rendererContext;

    public AspectScaleRenderer(RendererContext rendererContext) {
        super();
        this.rendererContext = rendererContext;

        scale = .55f;
    }

    @Override
    protected void initWithGLContext() {
        // Sets the render size from the shared context before the base class's own initialisation
        // runs.
        setRenderSize(rendererContext.getWidth(), rendererContext.getHeight());
        super.initWithGLContext();
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void newTextureReady(int texture, TextureSource source, boolean newData) {
        // drawFrame checks this handle, so nothing is drawn until a nonzero texture has arrived.
        texture_in = texture;

        setWidth(source.getWidth());
        setHeight(source.getHeight());
        // scale follows the aspect ratio of the incoming texture
        scale = (float) source.getWidth() / source.getHeight();

        // Draws synchronously inside the callback, once for every texture delivered.
        onDrawFrame();
    }

    @Override
    protected void drawFrame() {
        // 0 is the GL name for "no texture", so draw calls are skipped before the first real
        // texture.
        if (texture_in != 0) {
            GLES20.glViewport(0, 0, getWidth(), getHeight());
            GLES20.glUseProgram(programHandle);
            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

            // glClearColor sets the colour for the next glClear, so a background change shows from
            // the following frame on.
            GLES20.glClearColor(getBackgroundRed(), getBackgroundGreen(), getBackgroundBlue(), getBackgroundAlpha());
            passShaderValues();
            // Four vertices drawn as a triangle strip form the quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }
}
