/*
 * Wraps a CameraPreviewInput built from the record parameters and pipeline callback as one
 * preview-input node with a swappable filter. The constructor adds this proxy as a target of both
 * the input and the filter, and registers the filter as initial and terminal filter through the
 * base class. setFilter replaces that filter under the base lock, and drawing is delegated to the
 * input. Nearly every camera call is forwarded to the input when it is non-null, with false, 0 or
 * null as the result otherwise.
 */
package com.dorviria.pipline.input;

import android.app.Activity;
import android.hardware.Camera;
import android.view.MotionEvent;

import com.core.glcore.camera.CameraCallbacks;
import com.core.glcore.config.MRConfig;
import com.talvetra.honeyapp.player.Size;
import com.dorviria.pipline.GlRender;
import com.dorviria.pipline.PipelineEventHandler;
import com.dorviria.pipline.api.node.CameraController;
import com.dorviria.pipline.api.camera.FilterableCameraController;
import com.dorviria.pipline.config.RecordParameters;
import com.dorviria.pipline.filter.BasePreviewInput;

import project.android.imageprocessing.filter.ImageFilter;
import project.android.imageprocessing.output.RenderTarget;

public class CameraPreviewInputProxy extends BasePreviewInput implements FilterableCameraController {

    /**
     * Assigned once in the constructor and never replaced here, so the null checks below only
     * guard a failed construction path.
     */
    CameraPreviewInput input;
    /**
     * The filter field is set before registration because setFilter later unregisters whatever
     * this field holds.
     */
    public CameraPreviewInputProxy(RecordParameters mrCoreParameters, PipelineEventHandler.OnPipelineCallback postEvent, ImageFilter filter) {
        input = new CameraPreviewInput(mrCoreParameters,postEvent);
        this.filter = filter;
        registerInitialFilter(filter);

        input.addTarget(this);
        filter.addTarget(this);
        registerTerminalFilter(filter);
    }
    /**
     * Returns the input's camera size, or null without an input.
     */
    public Size getCameraConfig(){
        return input!= null?input.getCameraSize():null;
    }

    /**
     * Holds the lock from getLockObject for the whole swap. The old filter is unregistered and
     * detached before the new one is registered and given this proxy as target; the current filter
     * must be non-null.
     */
    @Override
    public void setFilter(ImageFilter filter){
        synchronized (getLockObject()){
            removeInitialFilter(this.filter);
            this.filter.removeTarget(this);
            removeTerminalFilter(this.filter);
            this.filter = filter;
            registerInitialFilter(this.filter);
            this.filter.addTarget(this);
            registerTerminalFilter(filter);
        }
    }

    ImageFilter filter;//可能动态变化

    /**
     * Destroys the wrapped input before the base class tears down its own state.
     */
    @Override
    public synchronized void destroy() {
        if (input != null) {
            input.destroy();
        }
        super.destroy();
    }

    @Override
    public void releaseFrameBuffer(){
        super.releaseFrameBuffer();
        if (input != null) {
            input.releaseFrameBuffer();
        }
    }

    @Override
    public void onDrawFrame() {
        input.onDrawFrame();
    }

    @Override
    public boolean openCamera(Activity activity, MRConfig mrConfig) {
        return input != null ?input.openCamera(activity,mrConfig):false;
    }

    @Override
    public boolean startPreview(int cameraId, MRConfig mrConfig) {
        return input != null ?input.startPreview(cameraId,mrConfig):false;
    }

    /**
     * After stopping the camera, also detaches this proxy from the filter; setFilter is what adds
     * it as a target again.
     */
    @Override
    public void stopCamera() {
        if (input != null) {
            input.stopCamera();
        }
        if (filter != null) {
            filter.removeTarget(this);
        }

    }

    @Override
    public void switchCamera(int cameraId, MRConfig mrConfig) {
        if (input != null) {
            input.switchCamera(cameraId,mrConfig);
        }
    }

    @Override
    public void switchCameraFacing(MRConfig mConfig) {
        if (input != null) {
            input.switchCameraFacing(mConfig);
        }
    }

    @Override
    public boolean isFlashOn() {
        return input != null ?input.isFlashOn():false;
    }

    @Override
    public boolean isFlashSupported() {
        return input != null ?input.isFlashSupported():false;
    }

    @Override
    public void turnFlashOn() {
        if (input != null) {
            input.turnFlashOn();
        }
    }

    @Override
    public void turnFlashOff() {
        if (input != null) {
            input.turnFlashOff();
        }
    }

    /**
     * Any Exception or Error from the input is caught and dropped, so a failed resume leaves no
     * trace for the caller.
     */
    @Override
    public void resumeCamera() {
        try {
            if (input != null) {
                input.resumeCamera();
            }
        } catch (Exception | Error e) {
        }
    }

    @Override
    public void pauseCamera() {
        try {
            if (input != null) {
                input.pauseCamera();
            }
        } catch (Exception | Error e) {
        }
    }

    @Override
    public void setExposureLevel(int progress) {
        if (input != null) {
            input.setExposureLevel(progress);
        }
    }

    @Override
    public int getExposureLevel() {
        return input != null ?input.getExposureLevel():0;
    }

    @Override
    public int getMaxExposureLevel() {
        return input != null ?input.getMaxExposureLevel():0;
    }

    @Override
    public void setFaceDetectEnabled(boolean showFaceLandmarks) {
        if (input != null) {
            input.setFaceDetectEnabled(showFaceLandmarks);
        }
    }

    @Override
    public void setCameraListener(CameraController.CameraListener cameraListener) {
        if (input != null) {
            input.setCameraListener(cameraListener);
        }
    }

    @Override
    public void setSurfaceRender(GlRender mMomoSurfaceRender) {
        if (input != null) {
            input.setSurfaceRender(mMomoSurfaceRender);
        }
    }


    @Override
    public Camera getCamera() {
        return input != null ?input.getCamera():null;
    }

    @Override
    public void focusOnTouch(MotionEvent event, int width, int height, Camera.AutoFocusCallback callback){
        if (input != null) {
            input.focusOnTouch(event,width,height,callback);
        }
    }
    @Override
    public void setFrameAvailableListener(CameraCallbacks.OnFrameAvailableListener onFrameAvailableListener) {
        if (input != null) {
            input.setFrameAvailableListener(onFrameAvailableListener);
        }
    }

    @Override
    public boolean isZoomSupported() {
        return input != null ?input.isZoomSupported():false;
    }

    @Override
    public void setZoomLevel(int degress) {
        if (input != null) {
            input.setZoomLevel(degress);
        }
    }

    @Override
    public int getZoomLevel() {
        return input != null ?input.getZoomLevel():0;
    }

    @Override
    public int getMaxZoomLevel() {
        return input != null ?input.getMaxZoomLevel():0;
    }

    @Override
    public void setFaceEyeScale(float scaleRatio) {
        if (input != null) {
            input.setFaceEyeScale(scaleRatio);
        }
    }

    @Override
    public void setFaceThinScale(float scaleRatio) {
        if (input != null) {
            input.setFaceThinScale(scaleRatio);
        }
    }
    @Override
    public void setDetectInterval(int level) {
        if (input != null) {
            input.setDetectInterval(level);
        }
    }

    @Override
    public void setWarpType(int level) {
        if (input != null) {
            input.setWarpType(level);
        }
    }
    @Override
    public void setActiveSwitch(boolean isActive) {

        if (input != null) {
            input.setActiveSwitch(isActive);
        }
    }
    @Override
    public void resetFaceSettings() {
        if (input != null) {
            input.resetFaceSettings();
        }
    }


    /**
     * Returns the proxy, not the wrapped input, so downstream targets attach after the filter
     * chain.
     */
    @Override
    public RenderTarget getRenderTarget() {
        return this;
    }

    /**
     * The frame-rate limit is not forwarded to the input.
     */
    @Override
    public void setPreviewFps(int limit) {
    }

    /**
     * Each timing getter forwards to the input and returns 0 when there is none.
     */
    @Override
    public long getFaceDetectTime() {
        return input != null ?input.getFaceDetectTime():0;
    }

    @Override
    public long getFaceWarpTime() {
        return input != null ?input.getFaceWarpTime():0;
    }

    @Override
    public long getBeautyTime() {
        return input != null ?input.getBeautyTime():0;
    }

    @Override
    public long getFilterTime() {
        return input != null ?input.getFilterTime():0;
    }

    @Override
    public long getRenderTime() {
        return input != null ?input.getRenderTime():0;
    }

    @Override
    public long getTotalProcessTime() {
        return input != null ?input.getTotalProcessTime():0;
    }


}
