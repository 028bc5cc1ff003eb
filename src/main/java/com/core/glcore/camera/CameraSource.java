package com.core.glcore.camera;

/** A camera that records. */
public class CameraSource {
    /** Hears when the recorder is ready to record. */
    public interface RecordEventListener {
        void onRecordReady();

        void onCameraChanged(android.hardware.Camera camera);
    }
}
