/*
 * Places, drags, rotates and scales 3D models in the engine scene from touch input. Gestures
 * arrive through MaskTouchHandler: a press that hits a placed model selects it for dragging, while
 * other touches go to tap, rotate and scale detectors whose callbacks store a pending drag, an
 * accumulated rotation and a scale product in shared fields. Each AR frame prepareArFrame queues
 * updateTask on the engine thread, which refreshes camera matrices for the handlers, updates the
 * default plane model and then consumes the pending drag, rotation and scale. Taps queue placement
 * through the tap and plane handlers, limited per model by its allowed count, and placed items are
 * kept by model index under lock.
 */
package com.talvetra.honeyapp.arcore.filter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.almeros.android.multitouch.RotateGestureDetector;
import com.talvetra.honeyapp.arcore.control.ArGestureDetector;
import com.talvetra.honeyapp.arcore.control.ArGestureListener;
import com.talvetra.honeyapp.arcore.control.ArResourceManager;
import com.talvetra.honeyapp.arcore.control.ArSceneManager;
import com.talvetra.honeyapp.arcore.control.ModelRenderer;
import com.talvetra.honeyapp.arcore.detection.TouchInput;
import com.talvetra.honeyapp.arcore.interaction.DefaultPlaneHandler;
import com.talvetra.honeyapp.arcore.interaction.DragModelHandler;
import com.talvetra.honeyapp.arcore.interaction.PlaneTapHandler;
import com.talvetra.honeyapp.arcore.interaction.RotateModelHandler;
import com.talvetra.honeyapp.arcore.interaction.ScaleModelHandler;
import com.talvetra.honeyapp.arcore.interaction.TapDisplayHandler;
import com.talvetra.honeyapp.arcore.model.common.HoneyArModelConfig;
import com.talvetra.honeyapp.arcore.model.model.ModelItem;
import com.talvetra.honeyapp.arcore.model.model.ModelMetaData;
import com.talvetra.mxengine.MXDirector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

public class ArMaskFilter extends ArCameraFilter {
    private static final String TAG = "Ar3DMaskFilter";
    private MaskListener listener;
    private HoneyArModelConfig maskModel;
    private MaskTouchHandler gestureHandler;
    /**
     * Placed items keyed by engine model index; SparseArray keeps keys sorted, so valueAt(size -
     * 1) is the highest index, which removeLastModel treats as the last model.
     */
    protected SparseArray<ModelItem> items = new SparseArray<>();
    /**
     * Guards items and the rotation and scale accumulators; the pending drag is guarded separately
     * by the filter's own monitor.
     */
    protected final Object lock = new Object();
    /**
     * One preloaded item per config id, filled by isArReady; needsCameraRefresh compares its size
     * with the config count.
     */
    private Map<String, ModelItem> modelItems = new ConcurrentHashMap<>();
    private ArrayBlockingQueue<TouchInput> touchEvents = new ArrayBlockingQueue<>(16);
    /**
     * Handlers that receive the view size on each frame and the camera matrices on each matrix
     * update.
     */
    private List<ModelRenderer> consumers = new ArrayList<>();
    private boolean initialized = false;
    /**
     * Preloaded item whose model reports a default flag; updateModelRendering either anchors it or
     * hides it.
     */
    private ModelItem defaultItem;
    /**
     * Matrices come first so every handler works with this frame's camera; the model update, drag,
     * rotation and scale then run in that order on the engine thread.
     */
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            updateCameraMatrices();
            updateModelRendering();
            dispatchPendingTouch();
            applyRotation();
            applyScale();
        }
    };

    public ArMaskFilter(Context context, boolean front) {
        super(context, front);

        // Field initialisers run before the rest of the constructor body, so the handlers declared
        // below are already built when they are added here.
        consumers.add(tapProcessor);
        consumers.add(planeProcessor);
        consumers.add(touchProcessor);
        consumers.add(anchorProcessor);
        consumers.add(rotateProcessor);
        consumers.add(scaleProcessor);
    }

    private TapDisplayHandler tapProcessor = new TapDisplayHandler();
    private PlaneTapHandler planeProcessor = new PlaneTapHandler();
    private DragModelHandler touchProcessor = new DragModelHandler();
    private RotateModelHandler rotateProcessor = new RotateModelHandler();
    private ScaleModelHandler scaleProcessor = new ScaleModelHandler();
    private DefaultPlaneHandler anchorProcessor = new DefaultPlaneHandler();


    @Override
    protected ArGestureDetector createGestureDetector() {
        // Kept in gestureHandler as well as returned, so the filter can read and reset the touch
        // handler's accumulators.
        return gestureHandler = new MaskTouchHandler(context, new ArGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                super.onSingleTapUp(e);
                handleTap(toTouchEvent(e));
                Log.e("AR_DETECTOR", "onSingleTapUp");
                return true;
            }

            @Override
            public boolean onRotateBegin(RotateGestureDetector detector) {
                super.onRotateBegin(detector);
                Log.e("AR_DETECTOR", "onRotateBegin");
                // The rotated item is chosen once when the gesture starts, and the accumulator
                // restarts from zero.
                ModelItem modelItem = findCurrentModelItem();
                rotateProcessor.setSelectedItem(modelItem);
                gestureHandler.rotation = 0;
                return true;
            }

            @Override
            public boolean onRotate(RotateGestureDetector detector) {
                super.onRotate(detector);
                Log.e("AR_DETECTOR", "onRotate " + detector.getRotationDegreesDelta());
                synchronized (lock) {
                    // Deltas add up until the next frame consumes them; for example 3 and then 4
                    // degrees before a frame are applied as one 7-degree turn.
                    gestureHandler.rotation += detector.getRotationDegreesDelta();
                }
                return true;
            }

            @Override
            public void onRotateEnd(RotateGestureDetector detector) {
                super.onRotateEnd(detector);
                // Any rotation not yet consumed by a frame is dropped when the gesture ends.
                gestureHandler.rotation = 0;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                ModelItem modelItem = findCurrentModelItem();
                scaleProcessor.setSelectedItem(modelItem);
                // The scale product restarts at 1, the factor that leaves the model unchanged.
                gestureHandler.scale = 1;

                return super.onScaleBegin(detector);
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                super.onScale(detector);
                Log.e("AR_DETECTOR", "onScale" + detector.getScaleFactor());
                synchronized (lock) {
                    // Factors multiply until the next frame consumes them; for example 1.1 and
                    // then 1.2 become 1.32.
                    gestureHandler.scale *= detector.getScaleFactor();
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                super.onScaleEnd(detector);
                // Any scale not yet consumed by a frame is dropped when the gesture ends.
                gestureHandler.scale = 1;
            }
        });
    }

    public void setMaskModel(HoneyArModelConfig maskModel) {
        this.maskModel = maskModel;
    }

    /**
     * Scans from the highest index down, so it returns the newest placed item whose metadata id
     * matches the current mask model, or null when no mask model is set or none is placed.
     */
    private ModelItem findCurrentModelItem() {
        synchronized (lock) {
            ModelItem currentItem;
            if (maskModel != null) {
                for (int i = items.size() - 1; i >= 0; i--) {
                    ModelItem item = items.valueAt(i);
                    if (item.getArModel().getMetaData().getId().equals(maskModel.getMetaData().getId())) {
                        currentItem = item;
                        return currentItem;
                    }
                }

            }

        }
        return null;
    }

    /**
     * The lock is held while the job is queued and again while it runs on the engine thread.
     * Entries with a negative index are skipped but are still cleared.
     */
    public void clearModels() {
        synchronized (lock) {
            MXDirector.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        for (int i = items.size() - 1; i >= 0; i--) {
                            ModelItem item = items.valueAt(i);
                            if (item != null && item.getModelIndex() >= 0)
                                ArSceneManager.getInstance().getScene().removeModelByIndex(item.getModelIndex());
                        }
                        items.clear();
                    }
                }
            });

        }
    }

    public void setListener(MaskListener listener) {
        this.listener = listener;
    }

    @Override
    public void updateCameraFacing(boolean front) {

        // The queued job reads frontCamera when it runs rather than the front argument.
        if (!facingInitialized || super.frontCamera != front) {
            MXDirector.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    MXDirector.getInstance().getCurrentGame().updateCameraWithFov(getCameraFov(frontCamera));
                    onCameraChanged();
                }
            });
        }
    }


    @Override
    protected void onCameraChanged() {

    }

    @Override
    public boolean isSensorUpdateEnabled() {
        return true;
    }


    @Override
    protected float getCameraFov(boolean front) {
        return 100;
    }

    @Override
    public void releaseFrameBuffer() {
        super.releaseFrameBuffer();
    }

    @Override
    public void newTextureReady(int texture, project.android.imageprocessing.source.TextureSource source, boolean newData) {
        super.newTextureReady(texture, this, newData);

        setWidth(source.getWidth());
        setHeight(source.getHeight());

        // Each handler receives the source size every frame.
        for (ModelRenderer consumer : consumers) {
            consumer.setSize(width, height);
        }
    }

    @Override
    public boolean isArReady() {
        String path = null;
        // Not ready until the resource manager is ready and reports a non-empty root path.
        if (ArResourceManager.getInstance() != null && ArResourceManager.getInstance().isReady()) {
            path = ArResourceManager.getInstance().getRootPath();
        }
        if (TextUtils.isEmpty(path)) {

            return false;
        } else {

            MXDirector.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    // Only configs without a preloaded item get one; jobs run one after another on
                    // the engine thread, so the key check also holds across repeated calls.
                    for (HoneyArModelConfig config : ArResourceManager.getInstance().getModelConfigs().values()) {
                        if (!modelItems.containsKey(config.getMetaData().getId())) {
                            ModelItem item = ArSceneManager.getInstance().createModelItem(config);
                            // When several configs report a default flag, the last one created
                            // becomes defaultItem.
                            if (item != null && item.getArModel().isDefaultModel() != null) {
                                defaultItem = item;
                            }
                            if (item != null) {
                                modelItems.put(config.getMetaData().getId(), item);
                            }
                        }
                    }
                }
            });
            // True is returned before the queued creation has run.
            return true;
        }

    }

    private void dispatchPendingTouch() {

        // Checked without the monitor, then read again under the same monitor that dispatchTouch
        // uses when writing it.
        if (gestureHandler.pendingTouch != null) {
            synchronized (this) {
                Pair<TouchInput, ModelItem> pend = gestureHandler.pendingTouch;

                if (pend != null) {
                    ModelItem item = pend.second;
                    TouchInput event = pend.first;
                    // Presses are already applied in dispatchTouch, so only later events are
                    // handled here; the pending pair is not cleared, so the same event is handled
                    // again each frame until a new event replaces it or the gesture ends.
                    if (event.getAction() != MotionEvent.ACTION_DOWN && item != null) {
                        try {
                            touchProcessor.setSelectedItem(item);
                            touchProcessor.handleInput(event);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }

    }

    private void updateModelRendering() {
        // With the onPlane display action, an enabled filter and no recording, the anchor handler
        // positions the default item; otherwise the default model is hidden. maskModel is only
        // non-null here because prepareArFrame queues this task only when it is set.
        if (enabled && TextUtils.equals(maskModel.getDisplayAction().getBase().getActionCase(), "onPlane")
                && !recording) {

            if (anchorProcessor != null) {
                try {
                    anchorProcessor.handleInput(defaultItem);
                } catch (Throwable e) {

                }
            }
        } else {
            if (defaultItem != null) {
                ArSceneManager.getInstance().getScene().SetRendering(defaultItem.getModelIndex(), false);
            }
        }
    }

    private void applyRotation() {
        if (gestureHandler != null && gestureHandler.rotation != 0) {

            try {

                float delta;
                synchronized (lock) {
                    // Taken and reset together under the lock so deltas that arrive while the
                    // handler runs are kept for the next frame.
                    delta = gestureHandler.rotation;
                    gestureHandler.rotation = 0;
                }
                rotateProcessor.handleInput(Float.valueOf(delta));
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

    private void applyScale() {
        // A product of exactly 1 means no scale change is pending.
        if (gestureHandler != null && gestureHandler.scale != 1) {
            try {
                float factor;
                synchronized (lock) {
                    // Taken and reset together under the lock so factors that arrive while the
                    // handler runs are kept for the next frame.
                    factor = gestureHandler.scale;
                    gestureHandler.scale = 1;
                }
                scaleProcessor.handleInput(factor);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    protected void prepareArFrame() {
        // With no mask model or display action, no frame task is queued, so matrices, the default
        // model and pending gestures are left untouched.
        if (maskModel != null && maskModel.getDisplayAction() != null)
            MXDirector.getInstance().queueEvent(updateTask);
    }

    @Override
    protected boolean needsCameraRefresh() {
        // Refresh is wanted until resources are ready and every config has a preloaded item; for
        // example 5 configs with 3 items gives true.
        return !ArResourceManager.getInstance().isReady() || modelItems.keySet().size() < ArResourceManager.getInstance().getModelConfigs().keySet().size();
    }

    public class MaskTouchHandler extends ArGestureDetector {
        /**
         * Scene model index hit by the current press, or -1 when the press hit none.
         */
        int activeIndex = -1;
        ArGestureListener gestureListener;
        /**
         * Latest drag event with its item, written on the touch thread and consumed by the frame
         * task.
         */
        volatile Pair<TouchInput, ModelItem> pendingTouch;
        RotateGestureDetector rotateDetector;
        volatile float rotation = 0;
        volatile float scale = 1;
        ScaleGestureDetector scaleDetector;

        public MaskTouchHandler(Context context, ArGestureListener listener) {
            super(context, listener);
            gestureListener = listener;
            rotateDetector = new RotateGestureDetector(context, listener);
            scaleDetector = new ScaleGestureDetector(context, listener);
        }

        @Override
        public boolean dispatchTouch(TouchInput ev) {

            // The hit test runs only on a press; its index holds for the rest of the gesture.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {

                updateCameraMatrices();
                activeIndex = ArSceneManager.getInstance().getScene().getModelIndexByTouchPosition(ev.getScaledX(), ev.getScaledY(), true);

            }
            Log.e("AR_TOUCH", "touch event, action is " + ev.getAction() + " index is " + activeIndex + ", action mask is " + ev.getEvent().getActionMasked());

            // a touch that hit a placed model drags it; anything else goes to the rotate/scale detectors
            if (activeIndex >= 0) {
                ModelItem item = null;
                synchronized (lock) {
                    item = items.get(activeIndex);
                }
                // A hit on a model index missing from items, such as a preloaded model not yet
                // placed, is dropped and reaches no detector.
                if (item != null) {
                    listener.dispatchMotion(ev);

                    try {
                        synchronized (ArMaskFilter.this) {
                            // A press selects and moves the item at once on this thread; later
                            // events are left to the frame task through pendingTouch.
                            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                                touchProcessor.setSelectedItem(item);
                                try {
                                    touchProcessor.handleInput(ev);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            } else {
                                pendingTouch = new Pair<>(ev, item);
                            }
                        }
                    } catch (Exception e) {

                    }
                }

            } else {

                // Touches that hit no placed model also reach the base tap detector as well as the
                // rotate and scale detectors.
                super.dispatchTouch(ev);

                rotateDetector.onTouchEvent(ev.getEvent());

                scaleDetector.onTouchEvent(ev.getEvent());
            }
            // A release or a second pointer ends the drag, so the rest of a two-finger gesture
            // goes to the rotate and scale detectors.
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getEvent().getPointerCount() > 1) {
                activeIndex = -1;
                pendingTouch = null;
            }

            return true;
        }
    }

    private void handleTap(final TouchInput e) {
        Log.d(TAG, "remove onSingleTap " + e.toString());
        // Runs on the engine thread; both the tap and plane handlers get the mask config and the
        // event, and each may return a new item.
        MXDirector.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    if (maskModel != null) {
                        if (canAddModel(maskModel)) {

                            Log.e("AR_", "current mask model is " + ((ModelMetaData) maskModel.getMetaData()).getIdentifier());
                            updateCameraMatrices();
                            tapProcessor.setConfig(maskModel);
                            planeProcessor.setConfig(maskModel);
                            ModelItem tapItem = tapProcessor.handleInput(e);

                            ModelItem planeItem = planeProcessor.handleInput(e);

                            synchronized (lock) {
                                // Only items with a valid index are stored; a tap may add zero,
                                // one or two items.
                                if (tapItem != null && tapItem.getModelIndex() >= 0)
                                    items.put(tapItem.getModelIndex(), tapItem);
                                if (planeItem != null && planeItem.getModelIndex() >= 0)
                                    items.put(planeItem.getModelIndex(), planeItem);
                            }
                        }
                    }
                } catch (Throwable throwable) {
                    Log.e("AR", "fail", throwable);
                }
            }
        });

    }

    public void removeLastModel() {
        synchronized (lock) {

            // Checked now and again inside the job, because items can change before the job runs.
            if (items.size() > 0 && items.valueAt(items.size() - 1) != null) {
                MXDirector.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (items.size() > 0 && items.valueAt(items.size() - 1) != null) {

                                ArSceneManager.getInstance().getScene().removeModelByIndex(items.valueAt(items.size() - 1).getModelIndex());
                                // The highest index is removed from the scene and from items
                                // together under the lock.
                                items.removeAt(items.size() - 1);
                            }
                        }
                    }
                });

            }

        }
    }

    /**
     * Counts placed items whose identifier equals the config's; TextUtils.equals also treats two
     * null identifiers as equal.
     */
    private int countModelsOf(HoneyArModelConfig config) {
        synchronized (lock) {

            int used = 0;
            for (int i = 0; i < items.size(); i++) {
                ModelItem item = items.valueAt(i);

                String id = ((ModelMetaData) item.getArModel().getMetaData()).getIdentifier();
                String target = ((ModelMetaData) config.getMetaData()).getIdentifier();
                if (TextUtils.equals(id, target)) {
                    used++;
                }
            }
            return used;
        }
    }

    private boolean canAddModel(HoneyArModelConfig config) {
        int used = countModelsOf(config);

        // For example, a model allowed 3 objects with 3 already placed returns false, and the tap
        // places nothing.
        return used < ((ModelMetaData) config.getMetaData()).getMaxNumberOfVirtualObjectAllowed();

    }

    @Override
    protected void updateCameraMatrices() {
        super.updateCameraMatrices();
        // Every handler gets the same projection and view matrices just computed by the super
        // call.
        for (ModelRenderer consumer : consumers) {
            consumer.setMatrices(projectionMatrix, viewMatrix);
        }

    }


    public interface MaskListener {
        boolean onCameraFacingChanged(boolean front);

        void onTransformUpdated(float[] modelMatrix);
    }
}
