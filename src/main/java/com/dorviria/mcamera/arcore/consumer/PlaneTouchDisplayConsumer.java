/*
 * Places the current scene item's model on a detected plane, but only when the item's display
 * action is "onPlane" and a finished AR touch arrives. consume filters for ACTION_UP of type
 * TOUCH_AR. processTouchEvent then hit-tests the frame at the centre of the view rather than at
 * the touch point. It creates a session anchor at the first hit inside a plane polygon and builds
 * the model matrix from the anchor pose times scaleMatrix. The model is added through SceneHelper,
 * given the left-hand form of that matrix and switched to rendering. The returned ModelItem
 * carries its position and the current projection and view matrices.
 */
package com.dorviria.mcamera.arcore.consumer;

import android.opengl.Matrix;
import android.util.Log;
import android.view.MotionEvent;

import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.PlaneHitResult;
import com.talvetra.mxengine.MXModel;
import com.talvetra.mxengine.XEngineUtils;
import com.dorviria.mcamera.arcore.common.AbsTouchConsumer;
import com.dorviria.mcamera.arcore.common.SceneHelper;
import com.dorviria.mcamera.arcore.entity.ArMotionEvent;
import com.dorviria.mcamera.arcore.model.model.ModelItem;
import com.dorviria.mcamera.mask.PlaneAttachment;

import java.util.ArrayList;

public class PlaneTouchDisplayConsumer extends AbsTouchConsumer<ArMotionEvent> {

    public PlaneTouchDisplayConsumer() {
        super();
    }

    private ArrayList<PlaneAttachment> mTouches = new ArrayList<>();
    /**
     * This is scratch space, reused on each tap, that receives the anchor pose as a column-major
     * 4x4 matrix.
     */
    private final float[] mAnchorMatrix = new float[16];
    private float[] lastPlaneCenter = new float[3];

    @Override
    public ModelItem consume(ArMotionEvent motion) throws Throwable {
        if (motion != null && motion.getAction() == MotionEvent.ACTION_UP) {
            if (motion.getMotionType() == ArMotionEvent.MotionType.TOUCH_AR) {
                return processTouchEvent(motion);
            }
        }
        return null;
    }

    private ModelItem processTouchEvent(ArMotionEvent motion) throws Throwable {
        if (mSession == null || mFrame == null) {
            return null;
        }
        if (currentSceneItem == null
                || currentSceneItem.getDisplayAction() == null
                || !"onPlane".equals(currentSceneItem.getDisplayAction().getBase().getActionCase())) {
            return null;
        }
        Log.e("AR_PLANE", "count " + mSession.getAllPlanes().size());
        // Hit testing runs only while the frame is tracking; otherwise the tap is ignored and null
        // is returned.
        if (motion != null && mFrame.getTrackingState() == Frame.TrackingState.TRACKING) {
            for (HitResult hit : mFrame.hitTest(width / 2, height / 2)) {
                // Only a hit that is a PlaneHitResult and passes isHitInPolygon() counts. The first such hit ends the loop,
                // even if adding the model then fails.
                if (hit instanceof PlaneHitResult && ((PlaneHitResult) hit).isHitInPolygon()) {
                    Log.e("AR_PLANE", "hit it");
                    ((PlaneHitResult) hit).getPlane().getCenterPose().getTranslation(lastPlaneCenter, 0);
                    PlaneAttachment touch =
                            new PlaneAttachment(((PlaneHitResult) hit).getPlane(),
                                    mSession.addAnchor(hit.getHitPose()));
                    touch.getPose().toMatrix(mAnchorMatrix, 0);
                    // mModelMatrix becomes the anchor pose times the scale, so scaling happens in
                    // model space before the anchor's rotation and position are applied.
                    Matrix.multiplyMM(mModelMatrix, 0, mAnchorMatrix, 0, scaleMatrix, 0);
                    if (currentSceneItem != null) {
                        ModelItem modelItem = SceneHelper.getInstance().addModelToScene(currentSceneItem);
                        if (modelItem == null
                                || modelItem.getModelIndex() < 0
                                || !SceneHelper.getInstance().isInitialed()) {
                            return null;
                        }
                        leftHandModelMatrix = XEngineUtils.nativeRightHandToLeftHand(mModelMatrix);
                        MXModel mxModel = SceneHelper.getInstance().getScene().modelInstanceWithIndex(modelItem.getModelIndex());
                        mxModel.setAbsolutionMatrix(leftHandModelMatrix);
                        SceneHelper.getInstance().getScene().SetRendering(modelItem.getModelIndex(), true);
                        // Slots 12 to 14 are the translation of the matrix just given to the
                        // engine model, and they become the item's display point.
                        float[] position = new float[]{leftHandModelMatrix[12], leftHandModelMatrix[13], leftHandModelMatrix[14]};
                        modelItem.setDisplay3dPoint(position);
                        modelItem.setProjectMatrix(projectMatrix);
                        modelItem.setViewMatrix(viewMatrix);
                        return modelItem;
                    }
                    return null;
                }
            }
        }
        return null;
    }

}
