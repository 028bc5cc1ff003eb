package project.android.imageprocessing.ar;

import com.google.ar.core.g;
import com.google.ar.core.t;

/**
 * Single callback that receives the two values named by its parameters together.
 */
public interface FrameInfoListener {
    void updateFrameInfo(g frame, t camera);
}
