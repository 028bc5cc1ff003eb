/*
 * Base for AR render filters that ARCore drives once per frame. updateFrameInfo stores the latest
 * Frame and Session. drawSub then sets up the shared scene and subclass resources when needed,
 * copies ARCore's projection and view matrices into the MXDirector camera, lets the subclass draw
 * and renders the scene. Subclasses supply the field of view, resource setup, gyro use and the
 * gesture detector that receives touches. MXDirector, SceneHelper and ArCoreHelper are reached as
 * singletons, and destroy releases all three.
 */
package com.dorviria.mcamera.arcore.filter;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.talvetra.mxengine.MXDirector;
import com.dorviria.mcamera.arcore.common.ArCoreHelper;
import com.dorviria.mcamera.arcore.common.ArFilterGestureDetector;
import com.dorviria.mcamera.arcore.common.SceneHelper;
import com.dorviria.mcamera.arcore.entity.ArMotionEvent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;

import project.android.imageprocessing.filter.ImageFilter;
import project.android.imageprocessing.ar.FrameInfoListener;

public abstract class BaseArFilter extends ImageFilter implements FrameInfoListener {
    protected WeakReference<Context> context;
    protected Frame mFrame;
    protected Session mSession;
    /**
     * Last matrices sent to the engine camera, each a 1x16 array from TransDimension; null until
     * updateCameraMatrix first runs.
     */
    protected float[][] projectMatrix;
    protected float[][] viewMatrix;
    /**
     * Assigned on the main thread by the runnable posted in the constructor, so it is null until
     * that runnable has run.
     */
    protected ArFilterGestureDetector gestureDetector;
    protected boolean isCameraFront = false;
    /**
     * While this is false, the next setCamera call counts as a change even when the facing
     * matches.
     */
    protected boolean isCameraInited = false;
    protected boolean enable = true;

    public BaseArFilter(Context context, boolean isCameraFront) {
        this.context = new WeakReference<>(context);
        this.isCameraFront = isCameraFront;
        // getGestureDetector is called later from the main looper rather than inside this
        // constructor.
        handler.post(new Runnable() {// 初始化触摸事件
            @Override
            public void run() {
                gestureDetector = getGestureDetector();
            }
        });
    }

    /**
     * Field initializers run before the constructor body, so this is already set when the
     * constructor posts to it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void updateFrameInfo(Frame frame, Session session) {
        mSession = session;
        mFrame = frame;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }


    public void setCamera(boolean isFront) {
        // Example: after releaseFrameBuffer both flags are false, so setCamera(false) still yields
        // changed = true and reapplies the field of view.
        final boolean changed = !isCameraInited || this.isCameraFront != isFront;
        if (changed) {// 是否不一致
            this.isCameraFront = isFront;
            isCameraInited = true;
        }

        if (changed) {// 是否不一致
            // The runnable reads isCameraFront when the engine runs it, not when it is queued.
            MXDirector.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    MXDirector.getInstance().getCurrentGame().updateCameraWithFov(
                            getAdjustFov(isCameraFront));
                    resetModeWithItems();
                }
            });
        }
    }


    protected abstract float getAdjustFov(boolean isCameraFront);

    protected abstract void resetModeWithItems();

    protected abstract ArFilterGestureDetector getGestureDetector();

    /**
     * 位置姿态更新
     */
    protected void updateCameraMatrix() {
        MXDirector.getInstance().resizeWindow(getWidth(), getHeight());
        float[] mTempProMatrix = new float[16];
        // Near plane 0.1 and far plane 100, written from offset 0 into 16 floats; if mSession or
        // mFrame is still null, drawSub's catch takes the exception.
        mSession.getProjectionMatrix(mTempProMatrix, 0, 0.1f, 100);
        float[] mTempViewMatrix = new float[16];
        mFrame.getViewMatrix(mTempViewMatrix, 0);

        float[][] projectMatrix = TransDimension(mTempProMatrix);
        float[][] viewMatrix = TransDimension(mTempViewMatrix);

        // The field of view is reapplied on every frame before the ARCore matrices are set.
        MXDirector.getInstance().getCurrentGame().updateCameraWithFov(getAdjustFov(isCameraFront));
        MXDirector.getInstance().getCurrentGame().getCamera().SetCameraViewAndProjectMatrix(
                viewMatrix, projectMatrix);
        this.projectMatrix = projectMatrix;
        this.viewMatrix = viewMatrix;
    }

    @Override
    public void drawSub() {
        try {
            // doResourceInit runs only if initScene left the scene initialized, and its boolean
            // result is not used.
            if (needInitResource() || !SceneHelper.getInstance().isInitialed()) {
                SceneHelper.getInstance().initScene(context.get());
                if (SceneHelper.getInstance().isInitialed()) {
                    doResourceInit();
                }
            }
            // The matrices are updated and the scene is rendered even while the scene is
            // uninitialized; only drawArSub is skipped.
            updateCameraMatrix();

            if (SceneHelper.getInstance().isInitialed()) {
                drawArSub();
            }
            // 渲染模型
            renderScene();
        } catch (Exception e) {
            Log.e("BaseArFilter", "draw sub fail");
        }
    }

    /**
     * 渲染场景
     */
    protected void renderScene() {
        MXDirector.getInstance().render("ArGroupFilter");
        //是否使用陀螺仪
        if (needUseGyro()) {
            MXDirector.getInstance().nativeSensorQuatUpdate(isCameraFront);
        }
        // Face culling is left off for any GL drawing that follows the engine render.
        GLES20.glDisable(GLES20.GL_CULL_FACE);

    }

    protected abstract void drawArSub();

    protected abstract boolean needUseGyro();

    protected abstract boolean needInitResource();

    public abstract boolean doResourceInit();


    @Override
    public void releaseFrameBuffer() {
        super.releaseFrameBuffer();
        // Clearing both flags makes the next setCamera call reapply the field of view and call
        // resetModeWithItems.
        isCameraFront = false;
        isCameraInited = false;
    }

    @Override
    public void destroy() {
        super.destroy();
        MXDirector.release();
        SceneHelper.getInstance().release();
        ArCoreHelper.getInstance().release();
        context = null;
    }


    public void onTouchEvent(ArMotionEvent motionEvent) {
        // Touches are dropped while the filter is disabled or before the scene is initialized.
        if (enable && SceneHelper.getInstance().isInitialed()) {
            gestureDetector.onTouchEvent(motionEvent);
        }

    }


    /**
     * Wraps a flat array as one row: shape {1, n} builds float[1][n], so 16 matrix values land in
     * matrix[0][0..15], and an empty array gives float[1][0].
     */
    public static float[][] TransDimension(float[] oneDimension) {
        final int[] shape = {1, oneDimension.length};
        float[][] matrix = (float[][]) Array.newInstance(float.class, shape);
        for (int i = 0; i < oneDimension.length; i++) {
            matrix[0][i] = oneDimension[i];
        }
        return matrix;
    }

}
