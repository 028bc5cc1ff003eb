/*
 * Keeps one model item anchored to the surface under the screen centre, and places it straight
 * ahead of the camera when the hit test gives no matrix. Each call hit-tests the screen centre and
 * writes the resulting matrix into the engine model. It then turns rendering on and copies the
 * position, matrix and camera matrices back onto the item. The previous hit result is kept between
 * calls so that moving onto or off a plane can start an animation.
 */
package com.talvetra.honeyapp.arcore.interaction;

import android.util.Log;

import com.talvetra.honeyapp.arcore.control.ArSceneManager;
import com.talvetra.honeyapp.arcore.control.ArSessionManager;
import com.talvetra.honeyapp.arcore.control.ArSessionManager.HitTestResult;
import com.talvetra.honeyapp.arcore.control.ModelRenderer;
import com.talvetra.honeyapp.arcore.model.model.ModelItem;
import com.talvetra.mxengine.MXModel;
import com.talvetra.mxengine.XEngineUtils;

import java.util.ArrayList;
import java.util.List;

public class DefaultPlaneHandler extends ModelRenderer<ModelItem> {
    final private float[] hitMatrix = new float[16];
    private float[] hitPoint = new float[3];
    private HitTestResult lastHitResult;
    List<com.google.ar.core.Anchor> anchors = new ArrayList<>();

    public DefaultPlaneHandler() {
        // Sets the x, y and z diagonal entries to 0.2, so the transform handed to the hit test
        // carries a 0.2 scale on each axis.
        transformMatrix[0] = 0.2f;
        transformMatrix[5] = 0.2f;
        transformMatrix[10] = 0.2f;
    }

    @Override
    public ModelItem handleInput(ModelItem viewableItem) throws Throwable {
        ArSceneManager.getInstance().applyFaceDirection(modelMatrix, viewableItem.getArModel().isDefaultModel().getFaceDirection());
        // The hit test runs at (width/2, height/2), the screen centre, not at a touch point;
        // modelMatrix has just been turned to the item's face direction.
        HitTestResult hitResult = ArSessionManager.getInstance().hitTest(width / 2, height / 2, hitMatrix, modelMatrix, transformMatrix, hitPoint);
        position = hitResult.getModelMatrix();
        // Any anchor the hit test returns is removed from the session at once and the list
        // emptied, so anchors do not pile up across calls; placement uses only the returned
        // matrix.
        if (ArSessionManager.getInstance().getSession()!= null && hitResult.getAnchor() != null) {
            anchors.add(hitResult.getAnchor());
            ArSessionManager.getInstance().getSession().removeAnchors(anchors);
            anchors.clear();
        }

        if (position != null) {
            if (viewableItem.getModelIndex() >= 0 && ArSceneManager.getInstance().isSceneReady()) {
                MXModel thisModel = ArSceneManager.getInstance().getScene().modelInstanceWithIndex(viewableItem.getModelIndex());

                // Animations start only from the second call, because lastHitResult is null on the
                // first, and only while the session reports at least one plane: index 1 on moving
                // from outside to inside a plane, index 2 on the reverse.
                if (ArSessionManager.getInstance().getSession().getAllPlanes().size() != 0 && lastHitResult != null) {
                    if (hitResult.isHitInsidePlane() && !lastHitResult.isHitInsidePlane()) {
                        thisModel.playAnimationByIndex(1);
                    } else if (!hitResult.isHitInsidePlane() && lastHitResult.isHitInsidePlane()) {
                        thisModel.playAnimationByIndex(2);
                    }
                }
                thisModel.setAbsolutionMatrix(position);
                ArSceneManager.getInstance().getScene().SetRendering(viewableItem.getModelIndex(), true);
                float [] _position = new float[] {position[12], position[13], position[14]};
                Log.e("AR_DEFAULT_PLANE" , "position by calculate" + _position[0] + "," + _position[1] + "," + _position[2]);
                viewableItem.setDisplay3dPoint(_position);
                viewableItem.setLeftHandModelMatrix(position);
                viewableItem.setProjectMatrix(projectMatrix);
                viewableItem.setViewMatrix(viewMatrix);
            }
        } else if (viewableItem.getModelIndex() >= 0 && ArSceneManager.getInstance().isSceneReady()) {
            MXModel thisModel = ArSceneManager.getInstance().getScene().modelInstanceWithIndex(viewableItem.getModelIndex());
            // Screen coordinates are offsets from the centre scaled by 100, as in the tap
            // handlers, so (0,0) is the screen centre and the object point is taken at distance 1
            // along that ray.
            float [] anchorOffsetMatrix = XEngineUtils.nativeTransScreenToWorld(0,0);
            float [] _position = XEngineUtils.nativeGetObjectPosition(anchorOffsetMatrix[0], anchorOffsetMatrix[1], anchorOffsetMatrix[2], 1);
            // Keeps modelMatrix's orientation in left-handed form and overwrites only its
            // translation entries 12 to 14 with the fallback point.
            position = XEngineUtils.nativeRightHandToLeftHand(modelMatrix);
            position[12] = _position[0];
            position[13] = _position[1];
            position[14] = _position[2];
            thisModel.setAbsolutionMatrix(position);
            ArSceneManager.getInstance().getScene().SetRendering(viewableItem.getModelIndex(), true);
            Log.e("AR_DEFAULT_PLANE" , "position by default" + _position[0] + "," + _position[1] + "," + _position[2]);
            viewableItem.setDisplay3dPoint(_position);
            viewableItem.setLeftHandModelMatrix(position);
            viewableItem.setProjectMatrix(projectMatrix);
            viewableItem.setViewMatrix(viewMatrix);
        }
        // Stored on both branches, even when position was null, so the next call compares against
        // this frame.
        lastHitResult = hitResult;
        return viewableItem;
    }
}
