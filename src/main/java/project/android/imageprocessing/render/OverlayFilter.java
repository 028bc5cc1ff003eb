/*
 * Renders an overlay through the inherited transform. On each incoming frame it takes the stored
 * renderer's output texture as its input, sizes itself to the incoming source, sets the projection
 * and draws immediately.
 */
package project.android.imageprocessing.render;

import android.opengl.Matrix;

import project.android.imageprocessing.filter.TransformFilter;
import project.android.imageprocessing.source.TextureSource;

public class OverlayFilter extends TransformFilter {
    private TextureSource renderer;

    public OverlayFilter(float scaleFactor, TextureSource renderer) {
        super(scaleFactor);
        this.renderer = renderer;
    }

    @Override
    public void newTextureReady(int texture, TextureSource renderer, boolean isSizeChanged) {
        markAsDirty();
        if (this.renderer != null) {
            texture_in = this.renderer.getTextOutID();
        }
        // The size comes from the parameter, not the field, and the parameter is also the one
        // unlocked after drawing.
        setWidth(renderer.getWidth());
        setHeight(renderer.getHeight());
        float ratio = (float) getWidth() / getHeight();
        // With a 1280x720 source, ratio is 1.78, so y spans -0.5625 to 0.5625 while x spans -1 to
        // 1.
        Matrix.orthoM(mProjectionMatrix, 0, -1, 1, -1 / ratio, 1 / ratio, 3, 7);
        onDrawFrame();
        renderer.unlockRenderBuffer();
    }

    @Override
    public String toString() {
        return this.renderer != null ? this.renderer.toString() : "";
    }
}
