package com.talvetra.honeyapp.arcore.filter;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.talvetra.honeyapp.arcore.control.ArGestureDetector;
import com.talvetra.honeyapp.arcore.control.ArSceneManager;
import com.talvetra.honeyapp.arcore.control.ArSessionManager;
import com.talvetra.honeyapp.arcore.detection.TouchInput;
import com.talvetra.mxengine.MXDirector;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Base of the AR camera effects (models, brush strokes) drawn through MXDirector's scene. Each
 * frame it sets up the scene until the effect is ready, passes the AR session's camera matrices to
 * the engine, lets the effect queue its work and renders the scene. Touches go to the effect's
 * gesture detector while it is enabled and the scene exists.
 */
public abstract class ArCameraFilter extends BasicFilter {
    protected Context context;
    protected ArGestureDetector gestureDetector;
    protected float[][] projectionMatrix;
    protected float[][] viewMatrix;
    protected boolean frontCamera = false;
    protected boolean facingInitialized = false;
    protected boolean enabled = true;
    protected boolean recording = false;

    private Handler handler = new Handler(Looper.getMainLooper());

    public ArCameraFilter(Context context, boolean frontCamera) {
        this.context = context;
        this.frontCamera = frontCamera;
        // The detector needs a looper, so it is built on the main thread; touches before that
        // are dropped.
        handler.post(new Runnable() {
            @Override
            public void run() {
                gestureDetector = createGestureDetector();
            }
        });
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    /**
     * A new facing refits the engine camera's field of view on the engine thread.
     */
    public void updateCameraFacing(boolean front) {
        if (!facingInitialized || frontCamera != front) {
            frontCamera = front;
            facingInitialized = true;
            MXDirector.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    MXDirector.getInstance().getCurrentGame().updateCameraWithFov(getCameraFov(frontCamera));
                    onCameraChanged();
                }
            });
        }
    }

    public void dispatchArEvent(TouchInput event) {
        if (enabled && ArSceneManager.getInstance().isSceneReady() && gestureDetector != null) {
            gestureDetector.dispatchTouch(event);
        }
    }

    protected abstract ArGestureDetector createGestureDetector();

    protected abstract float getCameraFov(boolean front);

    protected abstract void onCameraChanged();

    public abstract boolean isSensorUpdateEnabled();

    /** Builds what the effect needs once the scene exists; false while resources are missing. */
    public abstract boolean isArReady();

    /** Queues the effect's work for this frame on the engine thread. */
    protected abstract void prepareArFrame();

    /** True while the effect still has to be set up. */
    protected abstract boolean needsCameraRefresh();

    /**
     * Gives the engine camera the AR session's projection (near 0.1, far 100) and the frame's
     * view matrix, each as one row of 16 values.
     */
    protected void updateCameraMatrices() {
        Session session = ArSessionManager.getInstance().getSession();
        Frame frame = ArSessionManager.getInstance().getFrame();
        if (session == null || frame == null) {
            return;
        }
        MXDirector.getInstance().resizeWindow(getWidth(), getHeight());
        float[] projection = new float[16];
        session.getProjectionMatrix(projection, 0, 0.1f, 100);
        float[] view = new float[16];
        frame.getViewMatrix(view, 0);
        projectionMatrix = new float[][]{projection};
        viewMatrix = new float[][]{view};
        MXDirector.getInstance().getCurrentGame().updateCameraWithFov(getCameraFov(frontCamera));
        MXDirector.getInstance().getCurrentGame().getCamera().SetCameraViewAndProjectMatrix(viewMatrix, projectionMatrix);
    }

    @Override
    public void drawSub() {
        // A failure ends drawing for this frame only.
        try {
            if (needsCameraRefresh() || !ArSceneManager.getInstance().isSceneReady()) {
                ArSceneManager.getInstance().init(context);
                if (ArSceneManager.getInstance().isSceneReady()) {
                    isArReady();
                }
            }
            updateCameraMatrices();
            if (ArSceneManager.getInstance().isSceneReady()) {
                prepareArFrame();
            }
            MXDirector.getInstance().render("ArGroupFilter");
            if (isSensorUpdateEnabled()) {
                MXDirector.getInstance().nativeSensorQuatUpdate(frontCamera);
            }
            GLES20.glDisable(GLES20.GL_CULL_FACE);
        } catch (Exception e) {
            Log.e("ArCameraFilter", "draw sub fail", e);
        }
    }

    @Override
    public void releaseFrameBuffer() {
        super.releaseFrameBuffer();
        // The next updateCameraFacing treats the camera as new.
        frontCamera = false;
        facingInitialized = false;
    }

    @Override
    public void destroy() {
        super.destroy();
        MXDirector.release();
        ArSceneManager.getInstance().clearScene();
        context = null;
    }
}
