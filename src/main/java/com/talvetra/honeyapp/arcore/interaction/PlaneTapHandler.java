/*
 * Creates and places a new model when an AR touch is released and the configured display action is
 * "onPlane". The hit test runs at the screen centre, not at the tap, and a model is created only
 * when that hit lies inside a plane. The new item is shown and gets a left-handed matrix scaled by
 * the model metadata, plus the camera matrices. Every other case returns null, so the caller can
 * read null as nothing placed.
 */
package com.talvetra.honeyapp.arcore.interaction;

import android.opengl.Matrix;
import android.view.MotionEvent;

import com.talvetra.honeyapp.arcore.control.ArSceneManager;
import com.talvetra.honeyapp.arcore.control.ArSessionManager;
import com.talvetra.honeyapp.arcore.control.ArSessionManager.HitTestResult;
import com.talvetra.honeyapp.arcore.control.ModelRenderer;
import com.talvetra.honeyapp.arcore.detection.TouchInput;
import com.talvetra.honeyapp.arcore.model.model.ModelItem;
import com.talvetra.honeyapp.arcore.model.model.ModelMetaData;
import com.talvetra.mxengine.MXModel;
import com.talvetra.mxengine.XEngineUtils;
import com.dorviria.mcamera.mask.PlaneAttachment;

import java.util.ArrayList;

public class PlaneTapHandler extends ModelRenderer<TouchInput> {
    private final float[] hitMatrix = new float[16];
    private ArrayList<PlaneAttachment> attachments = new ArrayList<>();
    private final float[] hitPoint = new float[3];
    private final float[] identityMatrix = new float[16];
    private float[] lastPosition = new float[3];

    public PlaneTapHandler() {
        Matrix.setIdentityM(identityMatrix, 0);
        identityMatrix[0] = 1.0f;
        identityMatrix[5] = 1.0f;
        identityMatrix[10] = 1.0f;
    }

    /**
     * 通过inputInfo创建obj
     * 将出现在该平面位置的屏幕中心
     */
    @Override
    public ModelItem handleInput(TouchInput motionEvent) throws Throwable {
        if (motionEvent == null) return null;
        // Only the release of a TOUCH_AR touch counts; down, move and other input types return
        // null.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && motionEvent.getInputType() == TouchInput.InputType.TOUCH_AR) {
            return resolvePlaneTap(motionEvent);
        } else {
            return null;
        }
    }

    private ModelItem resolvePlaneTap(TouchInput motionEvent) throws Throwable {
        if (ArSessionManager.getInstance().getSession() == null || ArSessionManager.getInstance().getFrame() == null) return null;
        // The inherited config must carry a display action; it supplies the action case, the face
        // direction and the item to create.
        if (config == null || config.getDisplayAction() == null) return null;
        boolean ifTouchPlane = "onPlane".equals(config.getDisplayAction().getBase().getActionCase());
        if (!ifTouchPlane) return null;
        // modelMatrix is turned to the configured face direction before the hit test receives it.
        ArSceneManager.getInstance().applyFaceDirection(modelMatrix, config.getDisplayAction().getFaceDirection());
        HitTestResult hitResult = ArSessionManager.getInstance().hitTest(width / 2, height / 2, hitMatrix, modelMatrix, identityMatrix, hitPoint);
        // A hit outside any plane places nothing and creates no item.
        if (hitResult.isHitInsidePlane()) {
            position = hitResult.getModelMatrix();
            if (config == null) return null;
            // The item is created only after the hit passes, so a missed tap leaves the scene
            // unchanged.
            ModelItem newItem = ArSceneManager.getInstance().createModelItem(config);
            if (newItem == null || newItem.getModelIndex() < 0 || !ArSceneManager.getInstance().isSceneReady()) return null;

            // The matrix handed to the engine is the left-handed form of modelMatrix, which is
            // scaled next by the metadata scale vector.
            position = XEngineUtils.nativeRightHandToLeftHand(modelMatrix);
            MXModel thisModel = ArSceneManager.getInstance().getScene().modelInstanceWithIndex(newItem.getModelIndex());
            ArSceneManager.getInstance().applyScaleVector(position, ((ModelMetaData)newItem.getArModel().getMetaData()).getScale());
            thisModel.setAbsolutionMatrix(position);
            ArSceneManager.getInstance().getScene().SetRendering(newItem.getModelIndex(), true);
            // The display point is a copy of the translation taken after scaling.
            float [] _position = new float[] {position[12], position[13], position[14]};
            newItem.setDisplay3dPoint(_position);
            newItem.setProjectMatrix(projectMatrix);
            newItem.setViewMatrix(viewMatrix);
            newItem.setLeftHandModelMatrix(position);

            return newItem;
        }
        return null;
    }
}
