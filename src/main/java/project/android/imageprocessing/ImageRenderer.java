package project.android.imageprocessing;

/** A frame renderer with an output size; GLRenderer is the one the graph uses. */
public interface ImageRenderer extends FrameRenderer {
    int getWidth();

    int getHeight();
}
