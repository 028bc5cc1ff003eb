/*
 * Drives a Camera2 device as a GL texture source for the render pipeline. openCamera picks a
 * camera id from the config's index, computes the sensor-to-display rotation, chooses a preview
 * size and opens the device. The open callback builds a capture session whose single Surface wraps
 * a SurfaceTexture on an external OES texture, then sets rotation, flip and render size. Each new
 * camera frame makes onFrameAvailable ask the GlRender to render, and onDrawFrame latches that
 * frame into texture_in before the base renderer draws. focusOnTouch maps a touch through view,
 * preview and sensor crop coordinates into AF/AE regions and triggers a scan; the capture callback
 * returns to the continuous request once focus locks. The device, session and request builder are
 * shared between these callbacks, a one-permit semaphore orders open against close, and many
 * CameraController members here are empty or return fixed values.
 */
package com.dorviria.pipline.input;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;

import com.core.glcore.camera.CameraCallbacks;
import com.core.glcore.config.MRConfig;
import com.core.glcore.util.DebugLog;
import com.dorviria.pipline.GlRender;
import com.dorviria.pipline.api.node.CameraController;
import com.dorviria.pipline.config.RecordParameters;
import com.welnotec.MMCVInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import project.android.imageprocessing.output.RenderTarget;
import project.android.imageprocessing.render.TextureOutputRenderer;

/**
 * Acts as a TextureOutputRenderer whose input texture is filled by the camera, and listens on its
 * own SurfaceTexture so that each camera frame can trigger a render.
 */
@TargetApi(21)
public class Camera2PreviewInput extends TextureOutputRenderer implements SurfaceTexture.OnFrameAvailableListener, CameraController {
    /**
     * These two values are toggled by the switch methods and written back as the config's camera
     * index, which openCamera then uses as a position in the camera id list.
     */
    public static final int CAMERA_BACK = 0;
    public static final int CAMERA_FRONT = 1;
    private static final String TAG = "Camera2PreviewInput";

    /**
     * Called with a null argument each time startRepeatingRequest reissues the continuous request.
     */
    private CameraCallbacks.OnFrameAvailableListener listener;
    /**
     * Set to true in onOpened and cleared on disconnect, error or close; openCamera returns false
     * early while it is set and a device exists, and resumeCamera reopens only when it is clear.
     */
    private boolean cameraOpened;
    /**
     * Created lazily by createPreviewSession through createSurfaceTexture, which caches it in
     * inputSurfaceTexture, so both fields refer to the same object.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Stored in sensor orientation (unrotated); focusOnTouch swaps it for 90/270 rotation. It is
     * null when the sensor reports no stream configuration or no YUV sizes.
     */
    private Size previewSize;
    private CameraCaptureSession captureSession;
    private CameraManager cameraManager;
    /**
     * Single permit that guards opening. openCamera takes it with a 2.5 s timeout. The device
     * StateCallback gives it back on open, or on disconnect or error before open. closeCamera takes and returns it,
     * so a close waits for a pending open.
     */
    private Semaphore cameraLock = new Semaphore(1);
    private CameraDevice cameraDevice;
    /**
     * Holds the last request built by startRepeatingRequest or focusOnTouch; focusOnTouch reads
     * SCALER_CROP_REGION from it and does nothing while it is null.
     */
    private CaptureRequest previewRequest;
    protected int cameraFacing = CAMERA_BACK;
    /**
     * Set by each focusOnTouch and invoked with true once AF locks, whether or not focus was
     * reached.
     */
    private Camera.AutoFocusCallback autoFocusCallback;
    /**
     * Fallback crop region for focusOnTouch; openCamera replaces the initial 0,0,1,1 rect with the
     * sensor's active array.
     */
    private Rect activeArraySize = new Rect(0, 0, 1, 1);
    private CaptureRequest.Builder previewRequestBuilder;
    /**
     * Attached only to the repeating request issued by focusOnTouch; startRepeatingRequest passes
     * no callback, so after the lock is handled this stops receiving results.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        // FOCUSED_LOCKED and NOT_FOCUSED_LOCKED both mark the end of a triggered scan; any other
        // state, or a result without the key, leaves the focus request running.
        private void handleAfState(CaptureResult result) {
            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            if (afState != null && (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState || CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState)) {
                // focus finished: cancel the trigger and go back to the continuous preview request
                Camera2PreviewInput.this.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                Camera2PreviewInput.this.startRepeatingRequest();
                if (Camera2PreviewInput.this.autoFocusCallback != null) {
                    Camera2PreviewInput.this.autoFocusCallback.onAutoFocus(true, null);
                }
            }
        }

        // Partial results are checked too, so a lock is acted on as soon as the AF state appears
        // rather than only when the full result completes.
        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
            this.handleAfState(partialResult);
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            this.handleAfState(result);
        }
    };
    /**
     * Sensor orientation minus display rotation, in 0..359; 90 and 270 mean preview width and
     * height are swapped relative to the screen.
     */
    private int cameraRotation;
    // weight of the aspect ratio difference when scoring preview sizes
    double ratioWeight = 1000;

    /**
     * Read from FLASH_INFO_AVAILABLE in openCamera; reported through isFlashSupported.
     */
    private boolean flashAvailable;
    private int state;
    private Activity activity;
    private GlRender renderer;
    private MRConfig config;
    /**
     * Single output Surface for the session; createPreviewSession releases the previous one before
     * wrapping the texture again.
     */
    private Surface surface;
    /**
     * Its videoWidth and videoHeight set the SurfaceTexture buffer size and the render size,
     * swapped for 90/270 rotation.
     */
    RecordParameters coreParameters;


    private boolean isFlashAvailable() {
        return this.flashAvailable;
    }

    public Camera2PreviewInput(RecordParameters coreParameters) {
        this.coreParameters = coreParameters;
    }

    /**
     * Only asks the renderer for a frame and touches no GL state; the texture is updated later in
     * onDrawFrame. With no renderer set, the frame is not drawn from here.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (this.renderer != null) {
            this.renderer.requestRender((MMCVInfo) null);

        }


    }

    /**
     * Logs on every call; the value is whatever computeCameraRotation last produced.
     */
    public int getCameraRotation() {
        DebugLog.log("tq", "getCameraRotation" + this.cameraRotation);
        return this.cameraRotation;
    }

    /**
     * Returns true and does nothing; the preview starts from the device open callback instead.
     */
    @Override
    public boolean startPreview(int rotateDegrees, MRConfig mrConfig) {
        return true;
    }

    /**
     * Returns true without opening when CAMERA permission is missing, false when a device is
     * already open, and true otherwise, even after a CameraAccessException. A permit timeout
     * throws RuntimeException. The permit taken here is returned by the device callbacks or by the
     * access-exception path; an interrupted wait never took it, so nothing is released there.
     */
    @Override
    @RequiresApi(
            api = 21
    )
    public boolean openCamera(Activity activity, MRConfig mrConfig) {
        this.config = mrConfig;
        this.activity = activity;
        // These target dimensions are the upper bound on area that chooseOptimalSize allows.
        this.previewWidth = mrConfig.getTargetSize().getWidth();
        this.previewHeight = mrConfig.getTargetSize().getHeight();
        // "camera" is the Context.CAMERA_SERVICE name.
        this.cameraManager = (CameraManager) activity.getSystemService("camera");
        this.state = 1;
        // checkSelfPermission returns 0 for PERMISSION_GRANTED, so any other value skips opening.
        if (ActivityCompat.checkSelfPermission(activity, "android.permission.CAMERA") != 0) {
            return true;
        } else {
            try {
                if (this.cameraDevice != null && this.cameraOpened) {
                    return false;
                } else {
                    if (!this.cameraLock.tryAcquire(2500L, TimeUnit.MILLISECONDS)) {
                        throw new RuntimeException("Time out waiting to lock camera opening.");
                    } else {
                        this.cameraFacing = mrConfig.getCameraIndex();

                        String[] cameraIdList = this.cameraManager.getCameraIdList();
                        // The facing value is used directly as a list position: 0 picks the first
                        // reported id, 1 the second.
                        final String cameraId = cameraIdList[cameraFacing];
                        CameraCharacteristics characteristics = this.cameraManager.getCameraCharacteristics("" + cameraId);
                        // Rotation must be known before choosing the size, because
                        // chooseOptimalSize swaps candidate dimensions for 90/270.
                        this.computeCameraRotation(activity, characteristics);
                        this.previewSize = this.chooseOptimalSize(characteristics);

                        Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                        // A null value means the key is not reported, and that is treated as no
                        // flash.
                        this.flashAvailable = available == null ? false : available;

                        this.activeArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                        // A null handler makes the device callbacks run on the calling thread's
                        // looper.
                        cameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                            @Override
                            public void onOpened(@NonNull CameraDevice camera) {
                                Camera2PreviewInput.this.cameraOpened = true;
                                // The permit is returned as soon as the device opens, so a
                                // closeCamera waiting on it can proceed even while the session is
                                // still being configured.
                                Camera2PreviewInput.this.cameraLock.release();
                                Camera2PreviewInput.this.cameraDevice = camera;
                                try {
                                    Camera2PreviewInput.this.createPreviewSession();
                                    // Camera id "0" gets the plain rotation; any other id gets 360
                                    // minus it, with a different flip type. With rotation 90, id
                                    // "0" gets 90 and other ids get 270.
                                    if (cameraId.equals("0")) {
                                        setRotationDegrees(getCameraRotation());
                                        setFlipType(1);
                                    } else {
                                        setRotationDegrees(360 - getCameraRotation());
                                        setFlipType(3);

                                    }
                                    // With video 720x1280 and rotation 90, the render size becomes
                                    // 1280x720; at 0 or 180 it stays 720x1280.
                                    if (cameraRotation != 90 && cameraRotation != 270) {
                                        setRenderSize(coreParameters.videoWidth, coreParameters.videoHeight);
                                    } else {
                                        setRenderSize(coreParameters.videoHeight, coreParameters.videoWidth);
                                    }
                                } catch (CameraAccessException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onDisconnected(@NonNull CameraDevice camera) {
                                // The permit is released only if the device never reached
                                // onOpened, because onOpened already returned it and a second
                                // release would leave two permits.
                                if (!Camera2PreviewInput.this.cameraOpened) {
                                    Camera2PreviewInput.this.cameraLock.release();
                                }
                                Camera2PreviewInput.this.cameraOpened = false;
                                camera.close();
                                Camera2PreviewInput.this.cameraDevice = null;
                            }

                            @Override
                            public void onError(@NonNull CameraDevice camera, int error) {
                                if (!Camera2PreviewInput.this.cameraOpened) {
                                    Camera2PreviewInput.this.cameraLock.release();
                                }
                                Camera2PreviewInput.this.cameraOpened = false;
                                camera.close();
                                Camera2PreviewInput.this.cameraDevice = null;
                                DebugLog.log("Camera2PreviewInput", "onError" + error);
                            }
                        }, null);
                    }
                }
            } catch (CameraAccessException e) {
                this.cameraLock.release();
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    public void reset() {
    }

    /**
     * Must run on the GL thread with a current context. The first call creates one external OES
     * texture with linear filtering and edge clamping, then wraps it in a SurfaceTexture. Later
     * calls return the cached object without creating another texture.
     */
    public SurfaceTexture createSurfaceTexture() {
        if (this.inputSurfaceTexture == null) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            this.texture_in = textures[0];
            this.inputSurfaceTexture = new SurfaceTexture(this.texture_in);
        }

        return this.inputSurfaceTexture;
    }

    /**
     * Puts the builder back into continuous-video AF, AE on, idle precapture and cancelled AF
     * trigger, so the settings left by focusOnTouch are cleared. The built request replaces
     * previewRequest and repeats with no callback. Callers must ensure captureSession is set;
     * onConfigured does this first.
     */
    private void startRepeatingRequest() {
        this.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
        this.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
        this.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        this.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
        this.previewRequest = this.previewRequestBuilder.build();

        try {
            this.captureSession.setRepeatingRequest(this.previewRequest, null, null);
        } catch (CameraAccessException e) {
            DebugLog.log("Camera2PreviewInput", "setRepeatingRequest failed, errMsg: " + e.getMessage());
        }

        if (this.listener != null) {
            this.listener.onFrameAvailable(null);
        }

    }

    /**
     * Runs from onOpened after cameraDevice is assigned. Session creation is asynchronous, so the
     * repeating request starts only in onConfigured, and a failed configuration leaves no session
     * and no preview.
     */
    @RequiresApi(api = 21)
    private void createPreviewSession() throws CameraAccessException {
        if (this.surfaceTexture == null) {
            this.surfaceTexture = this.createSurfaceTexture();
        }
        // The buffer is sized in sensor orientation: video 720x1280 with rotation 90 gives a
        // 1280x720 buffer.
        if (cameraRotation != 90 && cameraRotation != 270) {
            this.surfaceTexture.setDefaultBufferSize(coreParameters.videoWidth, coreParameters.videoHeight);
        } else {
            this.surfaceTexture.setDefaultBufferSize(coreParameters.videoHeight, coreParameters.videoWidth);
        }
        this.surfaceTexture.setOnFrameAvailableListener(this);

        // The old Surface still refers to the same SurfaceTexture, so it is released before a new
        // one is made for the new session.
        if (this.surface != null) {
            this.surface.release();
        }
        this.surface = new Surface(this.surfaceTexture);

        // TEMPLATE_RECORD gives a request tuned for stable frame rate; the AF/AE keys are
        // overridden later in startRepeatingRequest.
        this.previewRequestBuilder = this.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
        this.previewRequestBuilder.addTarget(this.surface);
        this.cameraDevice.createCaptureSession(Arrays.asList(this.surface), new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(@NonNull CameraCaptureSession session) {
                // A device closed before configuration finished leaves cameraDevice null, and then
                // the session is neither kept nor started.
                if (null != Camera2PreviewInput.this.cameraDevice) {
                    Camera2PreviewInput.this.captureSession = session;
                    Camera2PreviewInput.this.startRepeatingRequest();
                }

            }

            @Override
            public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            }
        }, null);
    }

    /**
     * Returns max above the range and min below it, so clamp(-5, 0, 100) gives 0 and clamp(150, 0,
     * 100) gives 100.
     */
    private int clamp(int x, int min, int max) {
        return x > max ? max : (x < min ? min : x);
    }

    /**
     * Picks from the YUV_420_888 output sizes. A size qualifies only if its area does not exceed
     * the target area, and the lowest computeSizeDiff score wins, with ties kept by the earlier
     * size. The result keeps sensor orientation even though scoring uses display orientation. It
     * returns null when the map or the size list is missing or empty.
     */
    private Size chooseOptimalSize(CameraCharacteristics characteristics) {
        StreamConfigurationMap streamConfigurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (null == streamConfigurationMap) {
            Log.e("Camera2PreviewInput", "can\'t get data from CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP");
            return null;
        } else {
            Size[] previewSizeList = streamConfigurationMap.getOutputSizes(ImageFormat.YUV_420_888);
            if (null != previewSizeList && previewSizeList.length != 0) {
                Size targetSize = null;
                int waste = Integer.MAX_VALUE;

                for (int i = 0; i < previewSizeList.length; ++i) {
                    Size size = previewSizeList[i];
                    int width = size.getWidth();
                    int height = size.getHeight();
                    // Candidates are compared in display orientation: with rotation 90, a
                    // 1920x1080 sensor size is scored as 1080 wide and 1920 high.
                    if (cameraRotation == 90 || cameraRotation == 270) {
                        height = size.getWidth();
                        width = size.getHeight();
                    }
                    // For a 720x1280 target (921600 pixels), 1280x720 qualifies and 1920x1080
                    // (2073600) is skipped.
                    if (width * height <= previewHeight * previewWidth) {
                        int tmpWaste = this.computeSizeDiff(height, width, previewHeight, previewWidth);
                        Log.d("Camera2PreviewInput", "diff: " + tmpWaste);
                        if (null == targetSize || tmpWaste < waste) {
                            targetSize = new Size(size.getWidth(), size.getHeight());
                            waste = tmpWaste;
                        }
                    }
                }


                if (null == targetSize) {
                    // Arrays.asList is backed by the array, so this sort also reorders
                    // previewSizeList.
                    List<Size> sizeLst = Arrays.asList(previewSizeList);
                    Collections.sort(sizeLst, new Comparator<Size>() {
                        @Override
                        public int compare(Size o1, Size o2) {
                            return this.compareByArea(o1, o2);
                        }

                        public int compareByArea(Size one, Size another) {
                            return one.getWidth() * one.getHeight() - another.getWidth() * another.getHeight();
                        }
                    });

                    // When no size fits under the target area, this takes the middle entry by
                    // area: index 4 of 9 sizes, or index 4 of 8 sizes, which is the upper of the
                    // two middle entries.
                    Size biggestSize = sizeLst.get(sizeLst.size() / 2);
                    targetSize = new Size(biggestSize.getWidth(), biggestSize.getHeight());
                }

                Log.i("Camera2PreviewInput", "setPreviewSize width: %d, height: %d" + targetSize.getWidth() + ":" + targetSize.getHeight());
                return targetSize;
            } else {
                Log.e("Camera2PreviewInput", "no output size for NV21");
                return null;
            }
        }
    }

    /**
     * Examples: sensor 90 on ROTATION_0 gives 90; sensor 90 on ROTATION_90 gives 0; sensor 270 on
     * ROTATION_90 gives 180. Adding 360 keeps the result non-negative, so sensor 0 on ROTATION_270
     * gives (0 - 270 + 360) % 360 = 90.
     */
    private void computeCameraRotation(Activity activity, CameraCharacteristics characteristics) {
        int screenRotationDegrees;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                screenRotationDegrees = 90;
                break;
            case Surface.ROTATION_180:
                screenRotationDegrees = 180;
                break;
            case Surface.ROTATION_270:
                screenRotationDegrees = 270;
                break;
            case Surface.ROTATION_0:
            default:
                screenRotationDegrees = 0;
        }

        int deviceDefaultOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION).intValue();
        this.cameraRotation = (deviceDefaultOrientation - screenRotationDegrees + 360) % 360;
    }

    // lower score means closer size and aspect ratio
    private int computeSizeDiff(double realH, double realW, double expectedH, double expectedW) {
        double whRatioDiff = Math.abs(this.ratioWeight * (realH / realW - expectedH / expectedW));
        double widthDiff = Math.abs(realH - expectedH);
        double heightDiff = Math.abs(realW - expectedW);
        return (int) (whRatioDiff + widthDiff + heightDiff);
    }

    /**
     * The newest camera frame is latched into texture_in before the base renderer draws from it,
     * so this must run on the GL thread that owns the texture.
     */
    @Override
    public void onDrawFrame() {
        updateSurfaceTexture(this.texture_in, this.inputSurfaceTexture);
        super.onDrawFrame();
    }

    /**
     * Does nothing unless cameraOpened is set, so a close issued before onOpened returns at once.
     * Otherwise it takes the permit, closes and clears the device, and returns the permit in
     * finally.
     */
    @TargetApi(21)
    public void closeCamera() {
        if (this.cameraOpened) {
            try {
                this.cameraLock.acquire();
                if (null != this.cameraDevice) {
                    this.cameraDevice.close();
                    this.cameraDevice = null;
                    this.cameraOpened = false;
                }
            } catch (InterruptedException e) {
                throw new RuntimeException("Interrupted while trying to lock camera closing.");
            } finally {
                this.cameraLock.release();
            }

        }
    }

    @Override
    public void setFrameAvailableListener(CameraCallbacks.OnFrameAvailableListener listener) {
        this.listener = listener;
    }


    /**
     * Zoom is not implemented for this camera path: zoom support reports false, setting is ignored
     * and levels read as 0.
     */
    @Override
    public boolean isZoomSupported() {
        return false;
    }

    @Override
    public void setZoomLevel(int degress) {

    }

    @Override
    public int getZoomLevel() {
        return 0;
    }

    @Override
    public int getMaxZoomLevel() {
        return 0;
    }

    /**
     * Face, warp and detection settings are accepted and ignored here.
     */
    @Override
    public void setFaceEyeScale(float scaleRatio) {

    }

    @Override
    public void setFaceThinScale(float scaleRatio) {

    }

    @Override
    public void setDetectInterval(int level) {

    }

    @Override
    public void setWarpType(int level) {

    }

    @Override
    public void setActiveSwitch(boolean isActive) {

    }

    @Override
    public void resetFaceSettings() {

    }


    /**
     * Skips the close when no device is held.
     */
    @Override
    public void stopCamera() {
        if (cameraDevice != null) {
            this.closeCamera();
        }

    }

    /**
     * Reopens with the activity and config saved by the last openCamera or switch call; nothing
     * happens before the first openCamera or while the activity is finishing.
     */
    @Override
    public void resumeCamera() {
        if (!this.cameraOpened && null != this.activity && !this.activity.isFinishing() && null != this.config) {
            this.openCamera(this.activity, this.config);
        }
    }

    @Override
    public void pauseCamera() {
        this.closeCamera();
    }

    /**
     * Closes the current device, toggles facing and writes it into the config's camera index.
     * Because startPreview does nothing here, the other camera opens on the next openCamera or
     * resumeCamera, which reads this config.
     */
    @Override
    @TargetApi(21)
    public void switchCamera(int rotateDegrees, MRConfig mrConfig) {

        this.config = mrConfig;
        this.closeCamera();
        this.cameraOpened = false;
        if (cameraFacing == CAMERA_FRONT) {
            cameraFacing = CAMERA_BACK;
        } else {
            cameraFacing = CAMERA_FRONT;
        }
        mrConfig.setCameraIndex(cameraFacing);
        startPreview(rotateDegrees, mrConfig);
    }

    /**
     * Same toggle as switchCamera, with rotation 0 passed to startPreview.
     */
    @Override
    public void switchCameraFacing(MRConfig mConfig) {
        this.config = mConfig;

        this.closeCamera();
        if (cameraFacing == CAMERA_FRONT) {
            cameraFacing = CAMERA_BACK;
        } else {
            cameraFacing = CAMERA_FRONT;
        }
        mConfig.setCameraIndex(cameraFacing);
        startPreview(0, mConfig);
    }

    /**
     * Reports false regardless of the torch mode set by turnFlashOn.
     */
    @Override
    public boolean isFlashOn() {
        return false;
    }

    @Override
    public boolean isFlashSupported() {

        return flashAvailable;
    }

    /**
     * Sets torch mode on the shared builder, so later requests from startRepeatingRequest or
     * focusOnTouch keep it. Torch takes effect only while AE mode is ON or OFF, which
     * startRepeatingRequest sets. Any exception, including a call before a session exists, is
     * printed and ignored.
     */
    @Override
    public void turnFlashOn() {
        try {
            this.previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            this.captureSession.setRepeatingRequest(this.previewRequestBuilder.build(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void turnFlashOff() {
        try {
            this.previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            this.captureSession.setRepeatingRequest(this.previewRequestBuilder.build(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setExposureLevel(int progress) {
    }


    @Override
    public int getExposureLevel() {
        return 0;
    }

    @Override
    public int getMaxExposureLevel() {
        return 0;
    }

    @Override
    public void setFaceDetectEnabled(boolean doFaceDetect) {

    }

    @Override
    public void setCameraListener(CameraListener cameraListener) {
    }


    /**
     * This renderer is the one onFrameAvailable asks to render each frame.
     */
    @Override
    public void setSurfaceRender(GlRender momoSurfaceRender) {
        this.renderer = momoSurfaceRender;
    }

    /**
     * Downstream code attaches to this renderer itself.
     */
    @Override
    public RenderTarget getRenderTarget() {
        return this;
    }

    /**
     * Per-stage timings are not measured here, so each getter returns 0.
     */
    @Override
    public long getFaceDetectTime() {
        return 0L;
    }

    @Override
    public long getFaceWarpTime() {
        return 0L;
    }

    @Override
    public long getBeautyTime() {
        return 0L;
    }

    @Override
    public long getFilterTime() {
        return 0L;
    }

    @Override
    public long getRenderTime() {
        return 0L;
    }

    @Override
    public long getTotalProcessTime() {
        return 0L;
    }

    @Override
    public void setPreviewFps(int limit) {

    }

    /**
     * Returns null because this input uses Camera2, not the legacy Camera object.
     */
    @Override
    public Camera getCamera() {
        return null;
    }

    /**
     * Target size from the config, set in openCamera and used as the area bound in
     * chooseOptimalSize; focusOnTouch uses local variables with the same names.
     */
    private int previewWidth;
    private int previewHeight;
    int surfaceWidth;
    int surfaceHeight;

    /**
     * Returns silently until a device, session and request exist. It maps the touch from view
     * pixels to display-oriented preview pixels, then rotates into sensor-oriented preview pixels,
     * then scales into sensor crop-region pixels. It builds a box 10% of the crop size around that
     * point, sets it as AF and AE region, and starts an AF scan plus AE precapture.
     */
    @Override
    public void focusOnTouch(final MotionEvent event, final int width, final int height, final Camera.AutoFocusCallback callback) {
        if (null == this.cameraDevice || null == this.captureSession || null == this.previewRequest) {
            return;
        }

        this.autoFocusCallback = callback;
        double nowX = (double) event.getX();
        double nowY = (double) event.getY();
        int previewWidth = this.previewSize.getWidth();
        int previewHeight = this.previewSize.getHeight();
        if (90 == this.cameraRotation || 270 == this.cameraRotation) {
            previewWidth = this.previewSize.getHeight();
            previewHeight = this.previewSize.getWidth();
        }

        double scaleRatio;
        double wOffset;
        double hOffset;
        // Assumes the preview fills the view and is center-cropped. If the preview is relatively
        // taller, width is fitted and top and bottom are cut; otherwise height is fitted. For a
        // 720x1280 preview in a 1080x2160 view, scale is 2160/1280 = 1.6875 and wOffset is (720 -
        // 640)/2 = 40, so a touch at x = 540 maps to 320 + 40 = 360, the center.
        if (previewHeight * width > previewWidth * height) {
            scaleRatio = (double) width * 1.0D / (double) previewWidth;
            wOffset = 0.0D;
            hOffset = ((double) previewHeight - (double) height / scaleRatio) / 2.0D;
        } else {
            scaleRatio = (double) height * 1.0D / (double) previewHeight;
            wOffset = ((double) previewWidth - (double) width / scaleRatio) / 2.0D;
            hOffset = 0.0D;
        }

        nowX = nowX / scaleRatio + wOffset;
        nowY = nowY / scaleRatio + hOffset;
        //为了方便转换缩放后的坐标，这里将坐标系方向转为 预览的输出坐标系方向
        double tmp;
        // For rotation 90, display point (x, y) becomes (y, sensorHeight - x): with a 1280x720
        // sensor-oriented preview, (100, 200) becomes (200, 620).
        if (90 == this.cameraRotation) {
            tmp = nowX;
            nowX = nowY;
            nowY = (double) this.previewSize.getHeight() - tmp;
        } else if (270 == this.cameraRotation) {
            tmp = nowX;
            nowX = (double) this.previewSize.getWidth() - nowY;
            nowY = tmp;
        }

        /* 将预览输出上的 ROI Rect 转为 crop区域上的 ROI Rect */
        Rect cropRegion = this.previewRequest.get(CaptureRequest.SCALER_CROP_REGION);
        // If the request carries no crop region, the whole active array is used.
        if (null == cropRegion) {
            Log.e("Camera2PreviewInput", "can\'t get crop region");
            cropRegion = this.activeArraySize;
        }

        int cropW = cropRegion.width();
        int cropH = cropRegion.height();
        // The preview is fitted inside the crop region, center-cropped. For crop 4000x3000 and
        // preview 1920x1080, the else branch gives scale 4000/1920 ≈ 2.083 and hOffset (3000 -
        // 2250)/2 = 375.
        if (this.previewSize.getHeight() * cropW > this.previewSize.getWidth() * cropH) {
            hOffset = 0.0D;
            scaleRatio = (double) cropH * 1.0D / (double) this.previewSize.getHeight();
            wOffset = ((double) cropW - (double) this.previewSize.getWidth() * scaleRatio) / 2.0D;
        } else {
            scaleRatio = (double) cropW * 1.0D / (double) this.previewSize.getWidth();
            hOffset = ((double) cropH - (double) this.previewSize.getHeight() * scaleRatio) / 2.0D;
            wOffset = 0.0D;
        }

        nowX = nowX * scaleRatio + wOffset + (double) cropRegion.left;
        nowY = nowY * scaleRatio + hOffset + (double) cropRegion.top;
        // The scale variable is reused as the box fraction: a 4000x3000 crop gives a box 400 wide
        // and 300 high centered on the point, with each edge clamped.
        scaleRatio = 0.1D;
        Rect ROIRect = new Rect();
        ROIRect.left = this.clamp((int) (nowX - scaleRatio / 2.0D * (double) cropRegion.width()), 0, cropRegion.width());
        ROIRect.right = this.clamp((int) (nowX + scaleRatio / 2.0D * (double) cropRegion.width()), 0, cropRegion.width());
        ROIRect.top = this.clamp((int) (nowY - scaleRatio / 2.0D * (double) cropRegion.height()), 0, cropRegion.height());
        ROIRect.bottom = this.clamp((int) (nowY + scaleRatio / 2.0D * (double) cropRegion.height()), 0, cropRegion.height());
        // Weight 1000 is the highest MeteringRectangle weight.
        this.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{new MeteringRectangle(ROIRect, 1000)});
        this.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{new MeteringRectangle(ROIRect, 1000)});
        this.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        this.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
        this.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
        this.previewRequest = this.previewRequestBuilder.build();
        try {
            // Here the capture callback is attached so handleAfState can see the lock and restore
            // the continuous request.
            captureSession.setRepeatingRequest(this.previewRequest, this.captureCallback, null);
        } catch (CameraAccessException e) {
            Log.e("Camera2PreviewInput", "setRepeatingRequest failed, " + e.getMessage());
        }

    }

}
