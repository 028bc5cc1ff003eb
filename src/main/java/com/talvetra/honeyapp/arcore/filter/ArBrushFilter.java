/*
 * Turns touch strokes into brush paths in the engine scene. A press creates a new brush item from
 * the current brush model, and every later event of the gesture projects the touch point into the
 * world and appends it to that brush's path. Gestures arrive on the main looper through the
 * detector built here, while all scene work is queued onto the engine thread through MXDirector.
 * brushItems records the created items in creation order, so undoLastBrush removes the newest
 * stroke and clearBrushes removes them all; setBrushModel supplies the config each new press uses.
 */
package com.talvetra.honeyapp.arcore.filter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;

import com.talvetra.honeyapp.arcore.control.ArGestureDetector;
import com.talvetra.honeyapp.arcore.control.ArSimpleGestureListener;
import com.talvetra.honeyapp.arcore.control.ArSceneManager;
import com.talvetra.honeyapp.arcore.detection.TouchInput;
import com.talvetra.honeyapp.arcore.model.brush.BrushItem;
import com.talvetra.honeyapp.arcore.model.brush.BrushMetaData;
import com.talvetra.honeyapp.arcore.model.common.HoneyArModelConfig;
import com.talvetra.mxengine.MXBrush;
import com.talvetra.mxengine.MXDirector;
import com.talvetra.mxengine.XEngineUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArBrushFilter extends ArCameraFilter {
    private static final String TAG = "ArBrushFilter";
    private HoneyArModelConfig brushModel;
    /**
     * Synchronized because undoLastBrush checks emptiness on the calling thread while the queued
     * jobs add and remove items on the engine thread; the last element is always the newest
     * stroke.
     */
    private List<BrushItem> brushItems = Collections.synchronizedList(new ArrayList<BrushItem>());
    /**
     * Read and written only inside queued engine jobs; replaced on each press, and later events of
     * the gesture keep feeding it.
     */
    private BrushItem currentBrush;
    /**
     * Passed to the gesture detector so gesture callbacks run on the main looper.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    public ArBrushFilter(Context context, boolean front) {
        super(context, front);

    }


    @Override
    protected ArGestureDetector createGestureDetector() {
        return new ArGestureDetector(context, new ArSimpleGestureListener() {

            @Override
            public boolean onMotionEvent(final MotionEvent e) {
                super.onMotionEvent(e);
                // A press starts a new stroke; every other action, including moves and the
                // release, adds a path point to the current one.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    MXDirector.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            // An item with a negative index stays current but is not recorded, so
                            // undo and clear never target it, and the point branch skips it.
                            currentBrush = ArSceneManager.getInstance().createBrushItem(brushModel);
                            if (currentBrush != null && currentBrush.getBrushIndex() >= 0)
                                brushItems.add(currentBrush);
                        }
                    });
                } else {
                    MXDirector.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (currentBrush != null) {
                                TouchInput event = toTouchEvent(e);
                                int index = currentBrush.getBrushIndex();
                                if (index >= 0) {
                                    // Matrices are refreshed before projecting so the point uses
                                    // the camera of the current frame.
                                    updateCameraMatrices();
                                    float base = ((BrushMetaData) currentBrush.getArModel().getMetaData()).getBase().getValue();
                                    // For example, base 0.02 gives 2, so a touch 100 px right of
                                    // centre on a 720-wide view (scaled x 460) is passed as 200.
                                    float scale = base * 100;
                                    MXBrush brush = ArSceneManager.getInstance().getScene().BrushInstanceWithIndex(index);

                                    // screen point relative to the view centre, projected into the world
                                    float[] point = XEngineUtils.nativeTransScreenToWorld(scale * (event.getScaledX() - width / 2), scale * (event.getScaledY() - height / 2));

                                    // Turns the projected world point into an object position at
                                    // the brush's base depth; that position is appended to the
                                    // engine brush's path.
                                    float[] potinPosition = XEngineUtils.nativeGetObjectPosition(point[0], point[1], point[2], base);
                                    Log.e(TAG, "point is " + potinPosition[0] + "," + potinPosition[1] + "," + potinPosition[2]);
                                    brush.addPathPoint(potinPosition[0],
                                            potinPosition[1],
                                            potinPosition[2]);
                                }
                            }
                        }
                    });
                }
                // Every event is consumed, so no other listener sees these touches.
                return true;
            }
        }, mainHandler);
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
        // The same field of view is used for either camera facing.
        return 100;
    }

    @Override
    public void releaseFrameBuffer() {
        super.releaseFrameBuffer();
    }

    @Override
    public void newTextureReady(int texture, project.android.imageprocessing.source.TextureSource source, boolean newData) {

        // The size is taken from the incoming source before the super call, so the frame is
        // processed with the current dimensions; this filter is passed on as the source.
        setWidth(source.getWidth());
        setHeight(source.getHeight());
        super.newTextureReady(texture, this, newData);


    }

    @Override
    public boolean isArReady() {
        // Brushes need no preloaded resources, so the filter reports ready at once.
        return true;
    }

    @Override
    protected void prepareArFrame() {

    }

    @Override
    protected boolean needsCameraRefresh() {
        return false;
    }

    public void setBrushModel(HoneyArModelConfig config) {
        brushModel = config;
    }

    @Override
    protected void updateCameraMatrices() {
        super.updateCameraMatrices();
    }

    /**
     * The list is checked now and again inside the job, because a clear or another undo may empty
     * it before the job runs; the lock only covers queuing, not the job.
     */
    public void undoLastBrush() {
        synchronized (lock) {

            if (!brushItems.isEmpty()) {


                MXDirector.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (!brushItems.isEmpty()) {
                            BrushItem item = brushItems.remove(brushItems.size() - 1);
                            ArSceneManager.getInstance().getScene().removeBrushByIndex(item.getBrushIndex());
                        }
                    }
                });
            }

        }
    }

    public void clearBrushes() {
        synchronized (lock) {

            MXDirector.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    // Walks from newest to oldest, removing only items with a valid index from the
                    // scene; the list is cleared afterwards either way.
                    for (int i = brushItems.size() - 1; i >= 0; i--) {
                        BrushItem item = brushItems.get(i);
                        if (item != null && item.getBrushIndex() >= 0)
                            ArSceneManager.getInstance().getScene().removeBrushByIndex(item.getBrushIndex());
                    }

                    brushItems.clear();
                }
            });

        }
    }
}
