package project.android.imageprocessing.filter;

import project.android.imageprocessing.renderer.TextureInput;
import project.android.imageprocessing.source.TextureSource;

/**
 * A filter: takes one texture from a source, draws it through its program and passes the result on.
 * Its size follows the input unless a render size is set.
 */
public class BasicFilter extends TextureSource implements TextureInput {
    /** The group or filter this one was attached under, kept by the owners that move it. */
    public BasicFilter parentFilter;

    @Override
    public void newTextureReady(int texture, TextureSource source, boolean newData) {
        if (newData) {
            markAsDirty();
        }
        texture_in = texture;
        setWidth(source.getWidth());
        setHeight(source.getHeight());
        onDrawFrame();
        source.unlockRenderBuffer();
    }
}
