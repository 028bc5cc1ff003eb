/*
 * Opens a camera by id with android.hardware.Camera, applies preview size and focus settings, and
 * streams its preview into a SurfaceTexture bound to an external OES texture. The texture is made
 * lazily in onDrawFrame on the render thread, which then starts the preview. Each new camera frame
 * calls requestRender, and the next draw latches the image and its transform matrix before the
 * parent filter draws it. The camera controls read the camera's parameters, change a setting
 * (checking support where the camera reports it) and write them back; most do nothing without an
 * open camera. Reopening or switching releases the old camera but keeps the texture, so the new
 * camera previews into it.
 */
package com.dorviria.pipline.input;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.core.glcore.camera.CameraHelper;
import com.core.glcore.config.CameraConfig;
import com.dorviria.pipline.GlRender;
import com.dorviria.pipline.api.node.CameraController;
import com.dorviria.pipline.config.RecordParameters;
import com.talvetra.moment.render.MatrixTextureFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.source.TextureSource;

/**
 * The camera at the head of the record graph: android.hardware.Camera previews into a surface
 * texture, and each preview frame is drawn into the graph by the render it is bound to.
 */
public class BasicCameraInput extends MatrixTextureFilter implements CameraController, SurfaceTexture.OnFrameAvailableListener {
    protected final RecordParameters parameters;
    protected Camera camera;
    /**
     * Starts as the back camera; the constructor and openCamera can change it.
     */
    protected int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * The render asked to draw whenever the camera posts a frame; set through setRender.
     */
    protected GlRender render;
    private SurfaceTexture surfaceTexture;
    private int oesTexture;
    /**
     * True once startPreview succeeds; stopPreview and release reset it.
     */
    private boolean previewing;
    private boolean mirror;
    private int orientation;
    private int displayOrientation;
    private int previewWidth;
    private int previewHeight;
    private int textureIndex;
    /**
     * Last config given, reused when switchCamera reopens the camera.
     */
    private CameraConfig config;
    private CameraListener cameraListener;
    private CameraHelper.CameraSetListener cameraSetListener;
    private CameraHelper.PreviewCallback previewCallback;
    protected float bigEyeLevel;
    protected float faceLiftLevel;

    public BasicCameraInput(RecordParameters parameters) {
        this.parameters = parameters;
        // With null parameters the back camera stays.
        if (parameters != null && parameters.useFrontCamera) {
            cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
    }

    // ---- graph node ----

    @Override
    public void setRender(GlRender render) {
        this.render = render;
    }

    @Override
    public void setTextureIndex(int index) {
        textureIndex = index;
    }

    @Override
    public TextureSource getRenderTarget() {
        return this;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        // The SurfaceTexture may call this on any thread; only a render request is made here, and
        // the texture is updated later on the render thread.
        if (render != null) {
            render.requestRender();
        }
    }

    /** Makes the camera's texture on the render thread, where the preview then starts. */
    private void ensureTexture() {
        // Needs the GL context current, which is why only onDrawFrame calls it; later calls return
        // at once.
        if (surfaceTexture != null) {
            return;
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        oesTexture = ids[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        surfaceTexture = new SurfaceTexture(oesTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
        setTextureId(oesTexture);
        if (camera != null) {
            try {
                // A camera opened before the texture existed gets it here and starts previewing;
                // an error leaves previewing false.
                camera.setPreviewTexture(surfaceTexture);
                if (!previewing) {
                    camera.startPreview();
                    previewing = true;
                }
            } catch (IOException | RuntimeException e) {
                previewing = false;
            }
        }
    }

    @Override
    public void onDrawFrame() {
        ensureTexture();
        if (surfaceTexture != null) {
            try {
                // updateTexImage latches the newest camera image; its transform matrix then goes
                // to setMatrix for this draw.
                surfaceTexture.updateTexImage();
            } catch (RuntimeException ignored) {
                // no frame yet
            }
            float[] matrix = new float[16];
            surfaceTexture.getTransformMatrix(matrix);
            setMatrix(matrix);
        }
        super.onDrawFrame();
    }

    // ---- opening ----

    @Override
    public boolean start(Activity activity, CameraConfig config) {
        if (!openCamera(activity, config)) {
            return false;
        }
        // Without a texture yet, a render request makes the render thread run onDrawFrame, whose
        // ensureTexture starts the preview.
        if (surfaceTexture != null) {
            startPreview();
        } else if (render != null) {
            render.requestRender();
        }
        return true;
    }

    @Override
    public boolean openCamera(Activity activity, CameraConfig parameters) {
        if (parameters != null) {
            // The config's camera index overrides the current id.
            cameraId = parameters.getCameraIndex();
        }
        return openCamera(cameraId, parameters);
    }

    @Override
    public boolean openCamera(int cameraId, CameraConfig parameters) {
        // Any open camera is released first, so opening always replaces it.
        release();
        try {
            // Camera.open throws when the camera is in use or the id does not exist; this returns
            // false and leaves no camera.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            return false;
        }
        this.cameraId = cameraId;
        setCameraParameters(parameters);
        // A texture made for an earlier camera is reused.
        if (surfaceTexture != null) {
            try {
                camera.setPreviewTexture(surfaceTexture);
            } catch (IOException ignored) {
            }
        }
        // The saved preview callback and the listeners are attached to the new camera.
        setPreviewCallback(previewCallback);
        if (cameraSetListener != null) {
            cameraSetListener.onCameraSet(camera);
        }
        if (cameraListener != null) {
            cameraListener.onCameraReady();
        }
        return true;
    }

    @Override
    public boolean isCameraStarted() {
        return camera != null;
    }

    @Override
    public void setCameraParameters(CameraConfig cameraParameters) {
        // Kept even with no camera, so a later open applies it.
        config = cameraParameters;
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        if (cameraParameters != null && cameraParameters.getPreviewSize() != null) {
            // closest picks the supported size nearest the request.
            Camera.Size size = closest(p.getSupportedPreviewSizes(),
                    cameraParameters.getPreviewSize().getWidth(), cameraParameters.getPreviewSize().getHeight());
            if (size != null) {
                p.setPreviewSize(size.width, size.height);
            }
        }
        if (p.getSupportedFocusModes() != null
                && p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        try {
            // A rejected set of parameters is ignored; the size read back below is the one the
            // camera really uses.
            camera.setParameters(p);
        } catch (RuntimeException ignored) {
        }
        Camera.Size preview = camera.getParameters().getPreviewSize();
        if (preview != null) {
            previewWidth = preview.width;
            previewHeight = preview.height;
            // Height goes first: a 1280x720 preview gives setRenderSize(720, 1280).
            setRenderSize(preview.height, preview.width);
        }
    }

    private static Camera.Size closest(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        Camera.Size best = sizes.get(0);
        long bestScore = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // Long sides and short sides are compared, so orientation does not matter: asking
            // 720x1280, a 1280x720 size scores 0 and 1920x1080 scores 640 + 360 = 1000; ties keep
            // the earlier size.
            long score = Math.abs(Math.max(size.width, size.height) - longSide) + Math.abs(Math.min(size.width, size.height) - shortSide);
            if (score < bestScore) {
                bestScore = score;
                best = size;
            }
        }
        return best;
    }

    // ---- preview ----

    @Override
    public void startPreview() {
        if (camera != null && !previewing) {
            try {
                camera.startPreview();
                previewing = true;
            } catch (RuntimeException e) {
                previewing = false;
            }
        }
    }

    @Override
    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
        }
        // Cleared even when there is no camera.
        previewing = false;
    }

    @Override
    public boolean isPreviewing() {
        return previewing;
    }

    @Override
    public boolean isPreviewRunning() {
        return previewing;
    }

    @Override
    public void pausePreview() {
        stopPreview();
    }

    @Override
    public void resumePreview() {
        startPreview();
    }

    @Override
    public void stopCamera() {
        release();
    }

    @Override
    public void release() {
        if (camera != null) {
            // The texture survives release, so the next camera can preview into it.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void switchCamera() {
        // Toggles between the front and back facing constants, whatever id is current.
        int next = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Saved before openCamera, which clears previewing through release.
        boolean wasPreviewing = previewing;
        if (openCamera(next, config) && wasPreviewing) {
            startPreview();
        }
        // Applied again because the new camera's sensor orientation can differ.
        setDisplayOrientation(displayOrientation, config);
    }

    // ---- facts ----

    @Override
    public Camera getCamera() {
        return camera;
    }

    @Override
    public int getCameraId() {
        return cameraId;
    }

    @Override
    public void setCameraIndex(int cameraIndex) {
        cameraId = cameraIndex;
    }

    @Override
    public boolean isFrontCamera() {
        return cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public int getCameraWidth() {
        return previewWidth;
    }

    @Override
    public int getCameraHeight() {
        return previewHeight;
    }

    /** The sensor's rotation relative to the device's natural orientation. */
    @Override
    public int getRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(cameraId, info);
        } catch (RuntimeException e) {
            // 0 when the camera info can't be read.
            return 0;
        }
        return info.orientation;
    }

    @Override
    public void setMirror(boolean isMirror) {
        mirror = isMirror;
    }

    @Override
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /** Turns the picture upright for the display's rotation (mirrored for the front camera). */
    @Override
    public void setDisplayOrientation(int displayRotation, CameraConfig config) {
        displayOrientation = displayRotation;
        int sensor = getRotation();
        // Front adds the display rotation, back subtracts it: back sensor 90 with display 90 gives
        // 0, front sensor 270 with display 90 gives 0, back sensor 90 with display 0 gives 90.
        int degrees = isFrontCamera() ? (sensor + displayRotation) % 360 : (sensor - displayRotation + 360) % 360;
        setRotation(degrees);
    }

    // ---- controls ----

    @Override
    public void setExposure(float exposure) {
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        int max = p.getMaxExposureCompensation();
        int min = p.getMinExposureCompensation();
        // Maps a signed exposure onto the camera's compensation range: with -12..12, 0.5 gives 6
        // and -0.5 gives -6.
        setFocusLevel(Math.round(exposure >= 0 ? exposure * max : -exposure * min));
    }

    @Override
    public void setFocusLevel(int level) {
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        // Clamps level into the compensation range and sets it as exposure compensation: 20 with a
        // maximum of 12 becomes 12.
        p.setExposureCompensation(Math.max(p.getMinExposureCompensation(), Math.min(p.getMaxExposureCompensation(), level)));
        camera.setParameters(p);
    }

    @Override
    public void focusAt(MotionEvent event, int sceneMode, int time, Camera.AutoFocusCallback callback) {
        // Passes previewHeight as the view width and previewWidth as the view height.
        focusOnTouch(event, previewHeight, previewWidth, callback);
    }

    /** Focuses and meters on a 100x100 area (of the camera's -1000..1000 grid) around the touch. */
    @Override
    public void focusOnTouch(MotionEvent event, int viewWidth, int viewHeight, Camera.AutoFocusCallback callback) {
        if (camera == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // Maps 0..view size onto -1000..1000: x 540 in a 1080-wide view gives 0, and x 1080 gives
        // 1000, whose area is clamped to 950..1000.
        int x = (int) (event.getX() / viewWidth * 2000 - 1000);
        int y = (int) (event.getY() / viewHeight * 2000 - 1000);
        Rect area = new Rect(clamp(x - 50), clamp(y - 50), clamp(x + 50), clamp(y + 50));
        Camera.Parameters p = camera.getParameters();
        List<Camera.Area> areas = new ArrayList<>();
        areas.add(new Camera.Area(area, 1000));
        // Areas and the focus mode are set only where the camera reports support.
        if (p.getMaxNumFocusAreas() > 0) {
            p.setFocusAreas(areas);
        }
        if (p.getMaxNumMeteringAreas() > 0) {
            p.setMeteringAreas(areas);
        }
        if (p.getSupportedFocusModes() != null && p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        try {
            // A running auto-focus is cancelled before the new parameters go in; a failure here is
            // ignored.
            camera.cancelAutoFocus();
            camera.setParameters(p);
            camera.autoFocus(callback);
        } catch (RuntimeException ignored) {
        }
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    @Override
    public void cancelCameraFocus() {
        if (camera != null) {
            try {
                camera.cancelAutoFocus();
            } catch (RuntimeException ignored) {
            }
        }
    }

    @Override
    public void setAutoFocus(boolean autoFocus) {
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        // Continuous-video focus or fixed focus, switched only when supported; lockFocus and
        // unlockFocus go through this.
        String mode = autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO : Camera.Parameters.FOCUS_MODE_FIXED;
        if (p.getSupportedFocusModes() != null && p.getSupportedFocusModes().contains(mode)) {
            p.setFocusMode(mode);
            camera.setParameters(p);
        }
    }

    @Override
    public void lockFocus() {
        setAutoFocus(false);
    }

    @Override
    public void unlockFocus() {
        setAutoFocus(true);
    }

    @Override
    public void resetCameraState() {
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        // Exposure and zoom go back to 0, focus and metering areas to the camera's default, then
        // focus returns to continuous.
        p.setExposureCompensation(0);
        if (p.isZoomSupported()) {
            p.setZoom(0);
        }
        p.setFocusAreas(null);
        p.setMeteringAreas(null);
        camera.setParameters(p);
        unlockFocus();
    }

    @Override
    public void setZoom(float zoom) {
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        if (p.isZoomSupported()) {
            // Rounded and clamped: 3.6 with a maximum of 30 gives 4, and -2 gives 0.
            p.setZoom(Math.max(0, Math.min(p.getMaxZoom(), Math.round(zoom))));
            camera.setParameters(p);
        }
    }

    @Override
    public int getCurrentZoom() {
        return camera == null ? 0 : camera.getParameters().getZoom();
    }

    @Override
    public int getMaxZoom() {
        return camera == null || !camera.getParameters().isZoomSupported() ? 0 : camera.getParameters().getMaxZoom();
    }

    @Override
    public void setFlashMode(int mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        // 0 turns the flash off, any other value sets torch.
        String flash = mode == 0 ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH;
        if (p.getSupportedFlashModes() != null && p.getSupportedFlashModes().contains(flash)) {
            p.setFlashMode(flash);
            camera.setParameters(p);
        }
    }

    @Override
    public boolean isFlashOn() {
        return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    @Override
    public void setFps(int fps) {
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        List<int[]> ranges = p.getSupportedPreviewFpsRange();
        if (ranges == null) {
            return;
        }
        for (int[] range : ranges) {
            // Fps ranges are in thousandths; the first range whose upper bound equals fps * 1000
            // is taken, so 30 matches [15000, 30000]; with no match nothing changes.
            if (range[1] == fps * 1000) {
                p.setPreviewFpsRange(range[0], range[1]);
                camera.setParameters(p);
                return;
            }
        }
    }

    @Override
    public void setPreviewSize(int previewSize, CameraConfig parameters) {
        // The size comes from parameters, through setCameraParameters.
        setCameraParameters(parameters);
    }

    @Override
    public void setPreviewCallback(final CameraHelper.PreviewCallback callback) {
        // Stored so openCamera attaches it to each new camera; null removes the camera's callback.
        previewCallback = callback;
        if (camera != null) {
            camera.setPreviewCallback(callback == null ? null : new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    callback.onPreviewFrame(data, cam);
                }
            });
        }
    }

    @Override
    public void setCameraListener(CameraListener l) {
        cameraListener = l;
    }

    @Override
    public void setCameraSetListener(CameraHelper.CameraSetListener listener) {
        cameraSetListener = listener;
    }

    @Override
    public void setBigEye(float level) {
        bigEyeLevel = level;
    }

    @Override
    public void setFaceLift(float level) {
        faceLiftLevel = level;
    }

    @Override
    public void destroy() {
        super.destroy();
        // The surface texture is released and the OES texture deleted with a GL call, so this must
        // run with the GL context current; the next onDrawFrame makes new ones.
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (oesTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{oesTexture}, 0);
            oesTexture = 0;
        }
    }
}
