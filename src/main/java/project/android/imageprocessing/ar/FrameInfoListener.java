/*
 * Callback contract that hands an ARCore Frame together with its Session to a listener.
 */
package project.android.imageprocessing.ar;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;

public interface FrameInfoListener {
    void updateFrameInfo(Frame frame, Session session);
}
