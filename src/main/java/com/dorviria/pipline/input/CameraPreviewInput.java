package com.dorviria.pipline.input;

import android.app.Activity;
import android.hardware.Camera;

import com.core.glcore.camera.CameraHelper;
import com.core.glcore.config.CameraConfig;
import com.dorviria.pipline.config.RecordParameters;
import com.welnotec.FaceDetectInterface;
import com.welnotec.MMCVInfo;

/**
 * The camera with face beautifying: each preview frame goes to the face detector with the frame's
 * size and the big-eye and face-lift levels as its warp levels. The landmarks themselves come
 * from the native face library on the device.
 */
public class CameraPreviewInput extends BasicCameraInput {
    private FaceDetectInterface faceDetector;

    public CameraPreviewInput(RecordParameters parameters, FaceDetectInterface faceDetector) {
        super(parameters);
        this.faceDetector = faceDetector;
    }

    public void setFaceDetector(FaceDetectInterface faceDetector) {
        this.faceDetector = faceDetector;
    }

    @Override
    public boolean start(Activity activity, CameraConfig config) {
        boolean started = super.start(activity, config);
        if (started) {
            setPreviewCallback(new CameraHelper.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    FaceDetectInterface detector = faceDetector;
                    if (detector == null) {
                        return;
                    }
                    MMCVInfo info = new MMCVInfo();
                    info.width = getCameraWidth();
                    info.height = getCameraHeight();
                    info.isFrontCamera = isFrontCamera();
                    info.cameraDegree = getRotation();
                    info.frame_data = data;
                    info.warp_level1 = bigEyeLevel;
                    info.warp_level2 = faceLiftLevel;
                    detector.setMMCVInfo(info);
                }
            });
        }
        return started;
    }
}
