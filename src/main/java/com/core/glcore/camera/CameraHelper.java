package com.core.glcore.camera;

import android.hardware.Camera;

/** Callbacks of the camera inputs. */
public class CameraHelper {
    /** Gets each preview frame's bytes (NV21). */
    public interface PreviewCallback {
        void onPreviewFrame(byte[] data, Camera camera);
    }

    /** Hears when a camera has been opened and set up. */
    public interface CameraSetListener {
        void onCameraSet(Camera camera);
    }
}
