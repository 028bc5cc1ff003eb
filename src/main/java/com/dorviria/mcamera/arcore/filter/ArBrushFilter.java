/*
 * Draws brush strokes into the engine scene from touch input. Each ACTION_DOWN queues the creation
 * of a new brush from the current model. Every other event is queued to convert the touch point to
 * a world position at the brush's configured distance and append it to that brush's path. Both
 * kinds of runnable go to the same engine queue, so a stroke's brush is created before its points
 * arrive. Resource init and per-frame drawing do nothing.
 */
package com.dorviria.mcamera.arcore.filter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.talvetra.mxengine.MXBrush;
import com.talvetra.mxengine.MXDirector;
import com.talvetra.mxengine.XEngineUtils;
import com.dorviria.mcamera.arcore.common.ArCoreHelper;
import com.dorviria.mcamera.arcore.common.ArFilterGestureDetector;
import com.dorviria.mcamera.arcore.common.ArFilterSimpleGestureListener;
import com.dorviria.mcamera.arcore.common.SceneHelper;
import com.dorviria.mcamera.arcore.entity.ArMotionEvent;
import com.dorviria.mcamera.arcore.model.brush.BrushItem;
import com.dorviria.mcamera.arcore.model.brush.BrushMetaData;
import com.dorviria.mcamera.arcore.model.common.ArModelConfig;

import project.android.imageprocessing.source.TextureSource;

public class ArBrushFilter extends BaseArFilter {

    private static final String TAG = "ArBrushFilter";

    /**
     * A main-looper handler that is passed to the gesture detector.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set through setCurrentModel and read each time ACTION_DOWN creates a brush.
     */
    private ArModelConfig currentModel;

    /**
     * Replaced on every ACTION_DOWN, so points always go to the most recently created brush.
     */
    private BrushItem brushItem;

    public ArBrushFilter(Context context, boolean defaultUseFrontCamera) {
        super(context, defaultUseFrontCamera);
    }

    @Override
    protected ArFilterGestureDetector getGestureDetector() {

        ArFilterGestureDetector detector = new ArFilterGestureDetector(context.get(), new ArFilterSimpleGestureListener() {
            @Override
            public boolean onTouchEvent(final MotionEvent e) {
                super.onTouchEvent(e);
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    MXDirector.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            brushItem = SceneHelper.getInstance().addBrushToScene(currentModel);
                        }
                    });


                } else {
                    MXDirector.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            ArMotionEvent motionEvent = getHoneyMotionEvent(e);

                            // A negative index means the brush has no scene instance, and the
                            // point is skipped.
                            int index = brushItem.getBrushIndex();
                            if (index >= 0) {

                                updateCameraMatrix();

                                BrushMetaData metaData = (BrushMetaData) brushItem.getArModel().getMetaData();

                                float distance = metaData.getBase().getValue();
                                // The offsets from the screen centre are multiplied by distance
                                // times 100. For example, with width 720, height 1280, a touch at
                                // (460, 640) and a distance of 0.5, the scale is 50 and the call
                                // receives (5000, 0).
                                float scale = distance * 100.0f;
                                MXBrush brush = SceneHelper.getInstance().getScene().BrushInstanceWithIndex(index);
                                float[] point = XEngineUtils.nativeTransScreenToWorld((motionEvent.getX() - width / 2) * scale, (motionEvent.getY() - (height) / 2) * scale);
                                // The three world coordinates and the same distance go to
                                // nativeGetObjectPosition, and its result becomes the next path
                                // point.
                                float[] pointWithDistance = XEngineUtils.nativeGetObjectPosition(point[0], point[1], point[2], distance);
                                Log.e(TAG, "point is " + pointWithDistance[0] + "," + pointWithDistance[1] + "," + pointWithDistance[2]);
                                brush.addPathPoint(pointWithDistance[0], pointWithDistance[1], pointWithDistance[2]);
                            }

                        }
                    });
                }

                // Every touch event is reported as consumed.
                return true;
            }
        }, handler);

        return detector;
    }

    @Override
    public boolean needUseGyro() {
        return true;
    }

    @Override
    protected float getAdjustFov(boolean isCameraFront) {
        return 100;
    }

    @Override
    public void releaseFrameBuffer() {
        super.releaseFrameBuffer();
    }

    @Override
    protected void resetModeWithItems() {

    }

    @Override
    public void newTextureReady(int textureId, TextureSource source, boolean newData) {
        // Unlike Ar3DMaskFilter, this sets the size before calling super, so the base class
        // already sees the current source dimensions.
        setWidth(source.getWidth());
        setHeight(source.getHeight());
        super.newTextureReady(textureId, this, newData);
    }

    @Override
    public boolean doResourceInit() {
        return true;
    }

    @Override
    protected void drawArSub() {

    }

    @Override
    protected boolean needInitResource() {
        // There are no resources to load, so the base class never asks for init.
        return false;
    }

    @Override
    public void updateFrameInfo(Frame frame, Session session) {
        super.updateFrameInfo(frame, session);
        ArCoreHelper.getInstance().updateFrameInfo(frame, session);
    }

    @Override
    protected void updateCameraMatrix() {
        super.updateCameraMatrix();
    }

    public void setCurrentModel(ArModelConfig arModelConfig) {
        currentModel = arModelConfig;
    }
}
