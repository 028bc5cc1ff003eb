/*
 * Declares camera control for a capture node that is both a RenderNode feeding a GlRender and a
 * RecordingNode. It covers opening and starting the camera, the preview lifecycle, focus,
 * exposure, zoom, flash, mirroring, orientation and beauty levels. Callers can register a
 * CameraListener for readiness and face data, plus preview and camera-set callbacks from
 * CameraHelper.
 */
package com.dorviria.pipline.api.node;

import android.app.Activity;
import android.hardware.Camera;
import android.view.MotionEvent;

import com.core.glcore.camera.CameraHelper;
import com.core.glcore.config.CameraConfig;
import com.dorviria.pipline.GlRender;
import com.dorviria.pipline.api.record.RecordingNode;
import com.welnotec.MMCVInfo;

public interface CameraController extends RenderNode, RecordingNode {

    int getWidth();

    int getHeight();

    Camera getCamera();

    /**
     * Callback pair set through setCameraListener: one call when the camera is ready, one carrying
     * face analysis results as MMCVInfo.
     */
    interface CameraListener {
        void onCameraReady();

        void onFaceInfo(MMCVInfo info);
    }

    /**
     * Two overloads open a camera, one from an id and one from an Activity, each with a
     * CameraConfig and a boolean result; start takes the same Activity and config.
     */
    boolean openCamera(int cameraId, CameraConfig parameters);

    boolean openCamera(Activity activity, CameraConfig parameters);

    void setCameraParameters(CameraConfig cameraParameters);

    void setExposure(float exposure);

    void focusAt(MotionEvent event, int sceneMode, int time, Camera.AutoFocusCallback callback);

    void setMirror(boolean isMirror);

    void setOrientation(int orientation);

    int getCameraId();

    void setCameraIndex(int cameraIndex);

    int getRotation();


    void switchCamera();

    boolean isFrontCamera();

    void setFlashMode(int mode);

    void setAutoFocus(boolean autoFocus);

    boolean isFlashOn();

    void lockFocus();

    void unlockFocus();

    void setFps(int fps);

    void setPreviewSize(int previewSize, CameraConfig parameters);

    void setPreviewCallback(CameraHelper.PreviewCallback callback);

    void startPreview();

    void stopPreview();

    boolean isPreviewing();

    void setCameraListener(CameraListener l);

    /**
     * Re-declared from RenderNode with the same signature.
     */
    @Override
    void setRender(GlRender mRender);

    void setZoom(float zoom);

    void release();


    /** Opens the camera of the config and starts its preview; false when it can't be opened. */
    boolean start(Activity activity, CameraConfig config);

    boolean isCameraStarted();

    boolean isPreviewRunning();

    void pausePreview();

    void resumePreview();

    void stopCamera();

    void setDisplayOrientation(int displayRotation, CameraConfig config);

    int getCameraWidth();

    int getCameraHeight();

    /** Focuses on the touched point of a view of the given size. */
    void focusOnTouch(MotionEvent event, int viewWidth, int viewHeight, Camera.AutoFocusCallback callback);

    void cancelCameraFocus();

    /** Exposure compensation index, clamped to what the camera allows. */
    void setFocusLevel(int level);

    /**
     * getCurrentZoom and getMaxZoom report int zoom values, while setZoom takes a float.
     */
    int getCurrentZoom();

    int getMaxZoom();

    /** Back to automatic focus and exposure, no zoom. */
    void resetCameraState();

    void setCameraSetListener(CameraHelper.CameraSetListener listener);

    void setBigEye(float level);

    void setFaceLift(float level);
}
