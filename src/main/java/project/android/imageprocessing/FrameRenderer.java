package project.android.imageprocessing;

/** Something drawn once per frame on the GL thread. */
public interface FrameRenderer {
    void onDrawFrame();

    void destroy();
}
