/*
 * Draws each texture pushed by a TextureSource as a full-viewport quad. Viewport size follows the
 * source, while the render size comes from the shared RendererContext at GL init. Unlike the
 * aspect-tracking renderer, its scale stays at 0.75 unless setScale changes it.
 */
package project.android.imageprocessing.renderer;

import android.opengl.GLES20;

import project.android.imageprocessing.GLRenderer;
import project.android.imageprocessing.RendererContext;
import project.android.imageprocessing.source.TextureSource;

public class FixedScaleRenderer extends GLRenderer implements TextureInput {

    /**
     * Fixed at 0.75 by default. Only setScale changes it, and incoming textures never do.
     */
    private float scale;
    private RendererContext rendererContext;

    public FixedScaleRenderer(RendererContext rendererContext) {
        super();
        this.rendererContext = rendererContext;

        scale = .75f;
    }

    @Override
    protected void initWithGLContext() {
        // Takes the render size from the shared context before base initialisation.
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
        // Keeps the handle for drawFrame. Until a nonzero texture arrives, nothing is drawn.
        texture_in = texture;

        // The viewport in drawFrame uses these dimensions, so output matches the source's pixel
        // size.
        setWidth(source.getWidth());
        setHeight(source.getHeight());

        // Draws immediately within the callback.
        onDrawFrame();
    }

    @Override
    protected void drawFrame() {
        // Texture name 0 means none has been received yet.
        if (texture_in != 0) {
            GLES20.glViewport(0, 0, getWidth(), getHeight());
            GLES20.glUseProgram(programHandle);
            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

            // The clear above used the previous clear colour, and this value applies from the next
            // frame.
            GLES20.glClearColor(getBackgroundRed(), getBackgroundGreen(), getBackgroundBlue(), getBackgroundAlpha());
            passShaderValues();
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }
}
