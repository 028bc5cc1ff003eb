/*
 * Creates a new model when an AR touch is released and the display action is "onTap". The model
 * goes along the ray through the touch point, at the distance given by the display action's base
 * value, without any plane test. The item is shown and gets a left-handed matrix with that point
 * as its translation, plus the camera matrices. It is then auto-fitted, scaled by its metadata,
 * and its matrix is sent to the engine.
 */
package com.talvetra.honeyapp.arcore.interaction;

import android.util.Log;
import android.view.MotionEvent;

import com.talvetra.honeyapp.arcore.control.ArSceneManager;
import com.talvetra.honeyapp.arcore.control.ArSessionManager;
import com.talvetra.honeyapp.arcore.control.ModelRenderer;
import com.talvetra.honeyapp.arcore.detection.TouchInput;
import com.talvetra.honeyapp.arcore.model.model.ModelItem;
import com.talvetra.honeyapp.arcore.model.model.ModelMetaData;
import com.talvetra.mxengine.XEngineUtils;

public class TapDisplayHandler extends ModelRenderer<TouchInput> {

    @Override
    public ModelItem handleInput(TouchInput motionEvent) throws Throwable {
        if (motionEvent == null) return null;

        if (motionEvent.getAction() == MotionEvent.ACTION_UP && motionEvent.getInputType() == TouchInput.InputType.TOUCH_AR) {
            return resolveTap(motionEvent);
        } else {
            return null;
        }
    }

    ModelItem resolveTap(TouchInput motionEvent) throws Throwable {
        if (ArSessionManager.getInstance().getSession() == null || ArSessionManager.getInstance().getFrame() == null) return null;
        // Any display case other than "onTap" returns null before an item is created.
        if (config == null || config.getDisplayAction() == null) return null;
        boolean ifTouchDisplay = "onTap".equals(config.getDisplayAction().getBase().getActionCase());
        if (!ifTouchDisplay) return null;
        ModelItem newItem = ArSceneManager.getInstance().createModelItem(config);
        if (newItem == null || newItem.getModelIndex() < 0 || !ArSceneManager.getInstance().isSceneReady()) return null;

        //show
        ArSceneManager.getInstance().getScene().SetRendering(newItem.getModelIndex(), true);
        //calculate 3d point
        Log.e("AR_DISPLAY", "screen position is " + (motionEvent.getScaledX() - width / 2) * 100.0F + "," + (motionEvent.getScaledY() - height / 2) * 100.0F);
        // The touch point becomes an offset from the screen centre times 100, the same form the
        // drag handler uses.
        float[] anchorOffsetMatrix = XEngineUtils.nativeTransScreenToWorld((motionEvent.getScaledX() - width / 2) * 100.0F, (motionEvent.getScaledY() - height / 2) * 100.0F);
        // The distance from the camera comes from the display action's base value.
        float[] _position = XEngineUtils.nativeGetObjectPosition(anchorOffsetMatrix[0], anchorOffsetMatrix[1], anchorOffsetMatrix[2], newItem.getArModel().getDisplayAction().getBase().getValue());
        ArSceneManager.getInstance().applyFaceDirection(modelMatrix, newItem.getArModel().getDisplayAction().getFaceDirection());
        // Orientation comes from transformMatrix in left-handed form; only translation entries 12
        // to 14 are replaced by the computed point.
        position = XEngineUtils.nativeRightHandToLeftHand(transformMatrix);
        position[12] = _position[0];
        position[13] = _position[1];
        position[14] = _position[2];
        //update view
        newItem.setDisplay3dPoint(_position);
        newItem.setProjectMatrix(projectMatrix);
        newItem.setViewMatrix(viewMatrix);
        newItem.setLeftHandModelMatrix(position);
        // autoSizeFit runs before the metadata scale is applied and the final matrix is set.
        ArSceneManager.getInstance().getScene().modelInstanceWithIndex(newItem.getModelIndex()).autoSizeFit();
        ArSceneManager.getInstance().applyScaleVector(position, ((ModelMetaData)newItem.getArModel().getMetaData()).getScale());
        ArSceneManager.getInstance().getScene().modelInstanceWithIndex(newItem.getModelIndex()).setAbsolutionMatrix(position);

        return newItem;
    }
}
