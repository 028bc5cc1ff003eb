package project.android.imageprocessing.renderer;

import project.android.imageprocessing.source.TextureSource;

/** A graph node that takes textures from a source. */
public interface TextureInput {
    void newTextureReady(int texture, TextureSource source, boolean newData);
}
