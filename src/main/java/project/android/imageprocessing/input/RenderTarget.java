package project.android.imageprocessing.input;

import project.android.imageprocessing.source.TextureSource;

/** The head of a graph: a source whose frames come from outside (a camera, a decoder). */
public class RenderTarget extends TextureSource {
    /** The key its pipeline knows this graph by. */
    public String getTag() {
        return toString();
    }
}
