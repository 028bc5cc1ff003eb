/*
 * Keeps a model pinned at the centre of the screen on each call. It is placed on a detected plane
 * when a hit test there succeeds, and at a fixed depth in front of the camera when it does not.
 * consume asks ArCoreHelper for a left-hand model matrix from a hit at screen centre and removes
 * any anchor that test returned. It then writes the matrix to the engine model and enables
 * rendering. Each hit is compared with the previous call's hit, kept in lastHitResult, to pick an
 * entry or exit animation, so calls are expected in frame order.
 */
package com.dorviria.mcamera.arcore.consumer;

import android.util.Log;

import com.google.ar.core.Anchor;
import com.talvetra.mxengine.MXModel;
import com.talvetra.mxengine.XEngineUtils;
import com.dorviria.mcamera.arcore.common.AbsTouchConsumer;
import com.dorviria.mcamera.arcore.common.ArCoreHelper;
import com.dorviria.mcamera.arcore.common.SceneHelper;
import com.dorviria.mcamera.arcore.model.model.ModelItem;

import java.util.ArrayList;
import java.util.List;

public class DefaultPlaneConsumer extends AbsTouchConsumer<ModelItem> {

    private final float[] mAnchorMatrix = new float[16];
    private float[] hitPoint = new float[3];
    List<Anchor> anchors = new ArrayList<>();

    public DefaultPlaneConsumer() {
        super();
        //default modeMatrix need scale
        scaleMatrix[0] = 0.2f;
        // Indices 0, 5 and 10 are the diagonal of the 4x4 matrix, so wherever scaleMatrix is
        // applied the model is scaled to a fifth on all three axes.
        scaleMatrix[5] = 0.2f;
        scaleMatrix[10] = 0.2f;
    }

    private ArCoreHelper.HitTestResult lastHitResult;

    @Override
    public ModelItem consume(ModelItem item) throws Throwable {
        // The hit test fills mAnchorMatrix and hitPoint and combines mModelMatrix with
        // scaleMatrix. If the result's left-hand matrix is null, the fallback path below is taken.
        ArCoreHelper.HitTestResult result = ArCoreHelper.getInstance().hitTestInLeftHand(width / 2, height / 2, mAnchorMatrix, mModelMatrix, scaleMatrix, hitPoint);
        leftHandModelMatrix = result.getLeftHandModelMatrix();
        if (mSession != null) {
            if (result.getAnchor() != null) {
                // The list hands a single anchor to mSession.removeAnchors and is emptied right after, so it
                // holds at most one entry.
                anchors.add(result.getAnchor());
                mSession.removeAnchors(anchors);
                anchors.clear();
            }
        }
        //if there is a anchor matrix, use it
        if (leftHandModelMatrix != null) {
            if (item.getModelIndex() >= 0
                    && SceneHelper.getInstance().isInitialed()) {
                MXModel mxModel = SceneHelper.getInstance().getScene().modelInstanceWithIndex(item.getModelIndex());
                /**
                 * if there is no plane ever appeared
                 */
                if (mSession.getAllPlanes().size() == 0 || lastHitResult == null) {
                    mxModel.playAnimationByIndex(0);
                } else if (result.isHitInsidePlane() && !lastHitResult.isHitInsidePlane()) {
                    mxModel.playAnimationByIndex(1);
                } else if (!result.isHitInsidePlane() && lastHitResult.isHitInsidePlane()) {
                    mxModel.playAnimationByIndex(2);
                }
                mxModel.setAbsolutionMatrix(leftHandModelMatrix);
                SceneHelper.getInstance().getScene().SetRendering(item.getModelIndex(), true);
                float[] display3dPoint = new float[]{leftHandModelMatrix[12],leftHandModelMatrix[13],leftHandModelMatrix[14]};
                Log.e("AR_DEFAULT_PLANE","position by calculate"+display3dPoint[0]+","+display3dPoint[1]+","+display3dPoint[2]);
                item.setDisplay3dPoint(display3dPoint);
                item.setProjectMatrix(projectMatrix);
                item.setViewMatrix(viewMatrix);
            }
        } else {
            if (item.getModelIndex() >= 0
                    && SceneHelper.getInstance().isInitialed()) {
                MXModel mxModel = SceneHelper.getInstance().getScene().modelInstanceWithIndex(item.getModelIndex());
                //no plane detected
                float[] modelAnchorPosition = XEngineUtils.nativeTransScreenToWorld(0, 0);
                float[] display3dPoint = XEngineUtils.nativeGetObjectPosition(modelAnchorPosition[0], modelAnchorPosition[1], modelAnchorPosition[2], 1f);
                // The converted base matrix keeps its rotation, while slots 12 to 14 take the
                // point returned for screen centre (0, 0) with depth argument 1.
                leftHandModelMatrix = XEngineUtils.nativeRightHandToLeftHand(mModelMatrix);
                leftHandModelMatrix[12] = display3dPoint[0];
                leftHandModelMatrix[13] = display3dPoint[1];
                leftHandModelMatrix[14] = display3dPoint[2];
                mxModel.setAbsolutionMatrix(leftHandModelMatrix);
                SceneHelper.getInstance().getScene().SetRendering(item.getModelIndex(), true);
                Log.e("AR_DEFAULT_PLANE","position by default"+display3dPoint[0]+","+display3dPoint[1]+","+display3dPoint[2]);
                item.setDisplay3dPoint(display3dPoint);
                item.setProjectMatrix(projectMatrix);
                item.setViewMatrix(viewMatrix);
            }
        }
        // This is saved on both paths, so the next call compares against this call even when no
        // plane matrix was found.
        lastHitResult = result;
        return item;
    }

}
