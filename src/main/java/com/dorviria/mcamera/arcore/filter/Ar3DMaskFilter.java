/*
 * Loads AR models into the MXDirector engine scene and places or moves them in response to touch.
 * Taps hand the current mask model to the camera and plane display consumers, and each item they
 * return is stored by model index. A drag that starts on a model looks that item up and passes the
 * events to touchMoveConsumer. Almost all scene work is queued with MXDirector.queueEvent, and
 * updateCameraMatrix runs before each consumer step so that all four consumers get fresh
 * projection and view matrices. Frame info and texture size are broadcast to the same four
 * consumers.
 */
package com.dorviria.mcamera.arcore.filter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.talvetra.mxengine.MXDirector;
import com.dorviria.mcamera.arcore.common.AbsTouchConsumer;
import com.dorviria.mcamera.arcore.common.ArCoreHelper;
import com.dorviria.mcamera.arcore.common.ArFilterGestureDetector;
import com.dorviria.mcamera.arcore.common.ArFilterSimpleGestureListener;
import com.dorviria.mcamera.arcore.common.ArModelFactory;
import com.dorviria.mcamera.arcore.common.SceneHelper;
import com.dorviria.mcamera.arcore.consumer.CameraTouchDisplayConsumer;
import com.dorviria.mcamera.arcore.consumer.DefaultPlaneConsumer;
import com.dorviria.mcamera.arcore.consumer.PlaneTouchDisplayConsumer;
import com.dorviria.mcamera.arcore.consumer.TouchMoveConsumer;
import com.dorviria.mcamera.arcore.entity.ArMotionEvent;
import com.dorviria.mcamera.arcore.model.common.ArModelConfig;
import com.dorviria.mcamera.arcore.model.model.ModelItem;
import com.dorviria.mcamera.arcore.model.model.ModelMetaData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import project.android.imageprocessing.source.TextureSource;
import project.android.imageprocessing.ar.a_2;

public class Ar3DMaskFilter extends BaseArFilter implements a_2 {

    private static final String TAG = "Ar3DMaskFilter";

    /**
     * Maps the index from ModelItem.getModelIndex to the item a tap placed. onSingleTap fills it
     * with non-negative indexes only, and the gesture detector reads it to find the item a drag
     * moves.
     */
    protected SparseArray<ModelItem> modelItemSparseArray = new SparseArray<>();

    /**
     * Keyed by model id. It is written inside a queued runnable and read by needInitResource, so a
     * synchronized map is used.
     */
    private Map<String, ModelItem> preloadMap = Collections.synchronizedMap(new HashMap<String, ModelItem>());

    /**
     * Set through setCurrentMaskModel. While it is null, taps place nothing and drawArSub does
     * nothing.
     */
    private ArModelConfig currentMaskModel;

    /**
     * Receives every broadcast of size, frame info and matrices. It holds exactly the four
     * consumers added in the constructor.
     */
    private List<AbsTouchConsumer> touchEventConsumers = new ArrayList<>();

    /**
     * Set during preload to an item whose config returns non-null from isDefaultModel; if several
     * qualify, the last one wins. Each qualifying frame passes it to defaultPlaneConsumer.
     */
    private ModelItem defaultPlaneModel;

    private CameraTouchDisplayConsumer cameraTouchDisplayConsumer = new CameraTouchDisplayConsumer();

    private TouchMoveConsumer touchMoveConsumer;

    private PlaneTouchDisplayConsumer planeTouchDisplayConsumer;

    private DefaultPlaneConsumer defaultPlaneConsumer;

    /**
     * Every consumer gets the initial camera facing before it joins touchEventConsumers. This
     * keeps all four in the same state before the first broadcast.
     */
    public Ar3DMaskFilter(Context context, boolean defaultUseFrontCamera) {
        super(context, defaultUseFrontCamera);
        cameraTouchDisplayConsumer.setIsCameraFront(defaultUseFrontCamera);

        planeTouchDisplayConsumer = new PlaneTouchDisplayConsumer();
        planeTouchDisplayConsumer.setIsCameraFront(defaultUseFrontCamera);

        touchMoveConsumer = new TouchMoveConsumer();
        touchMoveConsumer.setIsCameraFront(defaultUseFrontCamera);

        defaultPlaneConsumer = new DefaultPlaneConsumer();
        defaultPlaneConsumer.setIsCameraFront(defaultUseFrontCamera);

        touchEventConsumers.add(cameraTouchDisplayConsumer);
        touchEventConsumers.add(planeTouchDisplayConsumer);
        touchEventConsumers.add(touchMoveConsumer);
        touchEventConsumers.add(defaultPlaneConsumer);

    }

    @Override
    protected ArFilterGestureDetector getGestureDetector() {
        // Taps first go through the base listener, then getHoneyMotionEvent converts them to
        // scaled events before placement. Returning true marks the tap as handled.
        return new ArMaskModelGestureDetector(context.get(), new ArFilterSimpleGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                super.onSingleTapUp(e);
                onSingleTap(getHoneyMotionEvent(e));
                return true;
            }
        });
    }

    public void setCurrentMaskModel(ArModelConfig arModelConfig) {
        currentMaskModel = arModelConfig;
    }

    @Override
    public void setCamera(boolean isCameraFront) {
        // Acts only on the first call or when the facing changes, so repeated calls with the same
        // facing queue nothing. The queued runnable reads the field when it runs, so a later
        // change made before it executes takes effect.
        if (!isCameraInited || this.isCameraFront != isCameraFront) {
            this.isCameraFront = isCameraFront;
            cameraTouchDisplayConsumer.setIsCameraFront(isCameraFront);
            planeTouchDisplayConsumer.setIsCameraFront(isCameraFront);
            touchMoveConsumer.setIsCameraFront(isCameraFront);
            defaultPlaneConsumer.setIsCameraFront(isCameraFront);
            MXDirector.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    MXDirector.getInstance().getCurrentGame().updateCameraWithFov(getAdjustFov(Ar3DMaskFilter.this.isCameraFront));
                    resetModeWithItems();
                }
            });
        }
    }

    @Override
    protected void resetModeWithItems() {
    }

    @Override
    public boolean needUseGyro() {
        return true;
    }

    @Override
    protected float getAdjustFov(boolean isCameraFront) {
        // Returns the same FOV for both facings.
        return 100;
    }

    @Override
    public void releaseFrameBuffer() {
        super.releaseFrameBuffer();
    }

    @Override
    public void newTextureReady(int textureId, TextureSource source, boolean newData) {
        // Passes this filter as the source downstream. The size is still read from the incoming
        // source and is broadcast to the consumers only after setWidth and setHeight have updated
        // width and height.
        super.newTextureReady(textureId, this, newData);
        setWidth(source.getWidth());
        setHeight(source.getHeight());
        for (AbsTouchConsumer consumer : touchEventConsumers) {
            consumer.setSize(width, height);
        }
    }

    /**
     * Returns false without touching the engine when the factory is missing, not initialized, or
     * has an empty es path. Otherwise it starts the director and queues the model preload.
     */
    @Override
    public boolean doResourceInit() {
        String esPath = null;
        if (ArModelFactory.getInstance() != null && ArModelFactory.getInstance().isModelInitialed()) {
            esPath = ArModelFactory.getInstance().getEsPath();
        }

        if (TextUtils.isEmpty(esPath)) {
            return false;
        }
        MXDirector.getInstance().init(context.get());
        MXDirector.getInstance().enableSensor();
        MXDirector.getInstance().setEsPath(esPath);
        MXDirector.getInstance().start();

        MXDirector.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                for (ArModelConfig arModel : ArModelFactory.getInstance().getModelMap().values()) {

                    // Skips ids that are already preloaded, so a repeated init does not add a
                    // model twice. A null item is still stored under its id and counts toward
                    // needInitResource.
                    if (!preloadMap.containsKey(arModel.getMetaData().getId())) {
                        ModelItem item = SceneHelper.getInstance().addModelToScene(arModel);
                        if (item != null && item.getArModel().isDefaultModel() != null) {
                            defaultPlaneModel = item;
                        }
                        preloadMap.put(arModel.getMetaData().getId(), item);
                    }
                }
                // Reapplies the facing after the preload. This only queues work if the camera is
                // not inited or the facing differs.
                setCamera(isCameraFront);
            }
        });
        return true;
    }

    @Override
    protected void drawArSub() {

        // Needs mSession to be non-null, because it logs the plane count on every frame.
        Log.e("AR_PLANE", "count" + mSession.getAllPlanes().size());


        // Per-frame default-plane handling applies only to a mask whose display action base has
        // actionCase "onPlane". Every other case returns early.
        if (currentMaskModel == null || currentMaskModel.getDisplayAction() == null || !TextUtils.equals(currentMaskModel.getDisplayAction().getBase().getActionCase(), "onPlane")) {
            return;
        }

        MXDirector.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                // Refreshes the matrices on the engine thread right before the consumer uses them.
                // The catch keeps a consumer failure from escaping the engine runnable.
                updateCameraMatrix();
                if (defaultPlaneConsumer != null) {
                    try {
                        defaultPlaneConsumer.consume(defaultPlaneModel);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    protected boolean needInitResource() {
        // Stays true until the factory is initialized and preloadMap has at least as many ids as
        // the model map. For example, 5 models with 3 preloaded gives true.
        return !ArModelFactory.getInstance().isModelInitialed()
                || preloadMap.keySet().size() < ArModelFactory.getInstance().getModelMap().keySet().size();
    }

    @Override
    public void updateFrameInfo(Frame frame, Session session) {
        super.updateFrameInfo(frame, session);
        // Updates the base filter first, then the shared helper, then each consumer, all with the
        // same frame and session.
        ArCoreHelper.getInstance().updateFrameInfo(frame, session);
        for (AbsTouchConsumer consumer : touchEventConsumers) {
            consumer.updateFrameInfo(frame, session);
        }
    }

    /**
     * The camera and plane consumers receive the same event and model, and each may return an
     * item. A later tap whose item has the same index overwrites the earlier entry.
     */
    private void onSingleTap(final ArMotionEvent event) {
        Log.d(TAG, "remove onSingleTap " + event.toString());
        MXDirector.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    if (currentMaskModel != null) {

                        Log.e("AR_", "current mask model is " + ((ModelMetaData) currentMaskModel.getMetaData()).getIdentifier());

                        updateCameraMatrix();

                        cameraTouchDisplayConsumer.setCurrentSceneItem(currentMaskModel);
                        planeTouchDisplayConsumer.setCurrentSceneItem(currentMaskModel);

                        ModelItem itemAbsIn = cameraTouchDisplayConsumer.consume(event);
                        ModelItem itemAbsOut = planeTouchDisplayConsumer.consume(event);
                        if(itemAbsIn != null && itemAbsIn.getModelIndex() >= 0) {
                            modelItemSparseArray.put(itemAbsIn.getModelIndex(), itemAbsIn);
                        }

                        if(itemAbsOut != null && itemAbsOut.getModelIndex() >= 0) {
                            modelItemSparseArray.put(itemAbsOut.getModelIndex(), itemAbsOut);
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();


                }
            }
        });
    }

    /**
     * On ACTION_DOWN this does a hit test for the model under the finger. While that index is
     * non-negative, every event of the gesture goes to touchMoveConsumer instead of the base
     * detector.
     */
    public  class ArMaskModelGestureDetector extends ArFilterGestureDetector {

        /**
         * A value of -1 means no model is under the current gesture.
         */
        int touchModelIndex = -1;

        public ArMaskModelGestureDetector(Context context, ArFilterSimpleGestureListener listener) {
            super(context, listener);
        }

        @Override
        public boolean onTouchEvent(ArMotionEvent ev) {

            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                updateCameraMatrix();
                // The hit test uses the scaled coordinates and runs after updateCameraMatrix, so
                // it matches the current camera pose.
                touchModelIndex = SceneHelper.getInstance().getScene().getModelIndexByTouchPosition(ev.getX(), ev.getY(), true);
            }
            Log.e(TAG, "touch event, action is " + ev.getAction() + " index is " + touchModelIndex);

            if(touchModelIndex >= 0) {
                gestureListener.setCurrentMotionEvent(ev);
                // Copies the index into a final local because the field is reset on ACTION_UP,
                // possibly before the queued runnable runs.
                final int modelIndex = touchModelIndex;
                MXDirector.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            // The lookup misses when the touched model was never placed by a tap,
                            // for example one that was only preloaded. The miss is logged and the
                            // event is dropped.
                            final ModelItem modelItem =  modelItemSparseArray.get(modelIndex);

                            if(modelItem != null) {
                                touchMoveConsumer.setModelItem(modelItem);
                                touchMoveConsumer.consume(ev);
                            } else {
                                Log.e("AR_", "item not found, index is " + modelIndex);
                            }

                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                    }
                });

            } else {
                // A gesture that did not start on a model falls through to the base detector,
                // which is how taps reach onSingleTapUp.
                super.onTouchEvent(ev);
            }

            // The reset comes after dispatch, so the ACTION_UP event itself still reaches
            // touchMoveConsumer.
            if(ev.getAction() == MotionEvent.ACTION_UP) {
                touchModelIndex = -1;
            }

            return true;
        }
    }

    @Override
    protected void updateCameraMatrix() {
        // Once the base class has computed projectMatrix and viewMatrix, they are copied into
        // every consumer.
        super.updateCameraMatrix();
        for (AbsTouchConsumer consumer : touchEventConsumers) {
            consumer.updateMatrix(projectMatrix, viewMatrix);
        }
    }
}
