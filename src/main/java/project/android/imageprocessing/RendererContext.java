package project.android.imageprocessing;

/** The size a renderer draws at, handed in by its owner. */
public interface RendererContext {
    int getWidth();

    int getHeight();
}
