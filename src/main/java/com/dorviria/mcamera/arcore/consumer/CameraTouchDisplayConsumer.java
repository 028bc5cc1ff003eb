/*
 * Places the current scene item's model where the user taps, but only when the item's display
 * action is "onTap" and the event is a finished AR touch. consume passes only those events on to
 * processTouchEvent. That method adds the model through SceneHelper, turns on its rendering, and
 * sets its matrix from how far the tap is from the screen centre. The returned ModelItem carries
 * the resulting 3D point and the current projection and view matrices.
 */
package com.dorviria.mcamera.arcore.consumer;

import android.util.Log;
import android.view.MotionEvent;

import com.talvetra.mxengine.MXModel;
import com.talvetra.mxengine.XEngineUtils;
import com.dorviria.mcamera.arcore.common.AbsTouchConsumer;
import com.dorviria.mcamera.arcore.common.SceneHelper;
import com.dorviria.mcamera.arcore.entity.ArMotionEvent;
import com.dorviria.mcamera.arcore.model.model.ModelItem;

public class CameraTouchDisplayConsumer extends AbsTouchConsumer<ArMotionEvent> {

    private float[] rightHandModelMatrix;

    @Override
    public ModelItem consume(ArMotionEvent motion) throws Throwable {
        // Only a lift counts, so a press or a drag never places a model; every other event returns
        // null.
        if (motion != null && motion.getAction() == MotionEvent.ACTION_UP) {
            if (motion.getMotionType() == ArMotionEvent.MotionType.TOUCH_AR) {
                return processTouchEvent(motion);
            }
        }
        return null;
    }

    ModelItem processTouchEvent(ArMotionEvent motion) throws Throwable {
        if (mSession == null || mFrame == null) {
            return null;
        }
        if (currentSceneItem != null
                && currentSceneItem.getDisplayAction() != null
                && "onTap".equals(currentSceneItem.getDisplayAction().getBase().getActionCase())) {

            ModelItem modelItem = SceneHelper.getInstance().addModelToScene(currentSceneItem);
            if (modelItem == null
                    || modelItem.getModelIndex() < 0
                    || !SceneHelper.getInstance().isInitialed()) {
                return null;
            }
            SceneHelper.getInstance().getScene().SetRendering(modelItem.getModelIndex(), true);

            // The base model matrix is converted first, and then its translation slots 12 to 14
            // are overwritten, so the orientation comes from mModelMatrix and only the position
            // comes from the tap.
            rightHandModelMatrix = XEngineUtils.nativeRightHandToLeftHand(mModelMatrix);
            Log.e("AR_DISPLAY", "screen position is " + (motion.getX() - width / 2) * 100 + "," + (motion.getY() - height / 2) * 100);
            // The tap is measured from the view centre and multiplied by 100. With width 1080 and
            // a tap at x 640, the x input is (640 - 540) * 100 = 10000; a tap exactly at the
            // centre gives (0, 0).
            float[] modelAnchorPosition = XEngineUtils.nativeTransScreenToWorld((motion.getX() - width / 2) * 100, (motion.getY() - height / 2) * 100);
            float[] display3dPoint = XEngineUtils.nativeGetObjectPosition(modelAnchorPosition[0], modelAnchorPosition[1], modelAnchorPosition[2], 1.5f);
            Log.e("AR_DISPLAY", "3d position is " + modelAnchorPosition[0] + "," + modelAnchorPosition[1] + "," + modelAnchorPosition[2]);
            rightHandModelMatrix[12] = display3dPoint[0];
            rightHandModelMatrix[13] = display3dPoint[1];
            rightHandModelMatrix[14] = display3dPoint[2];
            modelItem.setDisplay3dPoint(display3dPoint);
            modelItem.setProjectMatrix(projectMatrix);
            modelItem.setViewMatrix(viewMatrix);
            MXModel mxModel = SceneHelper.getInstance().getScene().modelInstanceWithIndex(modelItem.getModelIndex());
            mxModel.setAbsolutionMatrix(rightHandModelMatrix);
            return modelItem;
        }
        return null;
    }

}
