package project.android.imageprocessing.output;

/** The head of a graph under the name the camera inputs return. */
public class RenderTarget extends project.android.imageprocessing.input.RenderTarget {
}
