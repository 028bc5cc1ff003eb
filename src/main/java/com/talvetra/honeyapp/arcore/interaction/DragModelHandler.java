/*
 * Moves an already placed model while a finger drags across the screen. A touch-down records the
 * model's distance from the camera along the touch ray and clears the drag state. Each later move
 * computes a target point, either at that same distance along the new ray or on the first plane
 * the touch ray hits. It then shifts the model's translation by the change relative to a grab
 * offset captured on the first move. Touch-up or cancel ends the drag. setSelectedItem must be
 * called first, because events are ignored while no item is selected.
 */
package com.talvetra.honeyapp.arcore.interaction;

import android.opengl.Matrix;
import android.util.Log;
import android.view.MotionEvent;

import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.PlaneHitResult;
import com.talvetra.honeyapp.arcore.control.ArSceneManager;
import com.talvetra.honeyapp.arcore.control.ArSessionManager;
import com.talvetra.honeyapp.arcore.control.ModelRenderer;
import com.talvetra.honeyapp.arcore.detection.TouchInput;
import com.talvetra.honeyapp.arcore.model.action.TapPlaceAction;
import com.talvetra.honeyapp.arcore.model.model.ModelItem;
import com.talvetra.mxengine.XEngineUtils;

public class DragModelHandler extends ModelRenderer<TouchInput> {

    private ModelItem selectedItem;


    private float[] poseMatrix = new float[16];
    private float[] leftHandModelMatrix;
    private float[] anchorOffsetMatrix = new float[16];
    /**
     * Distance from camera to the selected model along the touch-down ray, reused on every move so
     * an "onTap" model keeps the same depth.
     */
    float tapDistance = 0f;

    public DragModelHandler() {
        // Identity, so multiplying a plane pose by it in hitTestPlanePoint leaves the pose
        // unchanged.
        Matrix.setIdentityM(anchorOffsetMatrix, 0);
        anchorOffsetMatrix[0] = 1.0f;
        anchorOffsetMatrix[5] = 1.0f;
        anchorOffsetMatrix[10] = 1.0f;
    }

    public void setSelectedItem(ModelItem selectedItem) {
        this.selectedItem = selectedItem;
    }



    /**
     * 通过手指拖动
     */
    @Override
    public ModelItem handleInput(TouchInput motionEvent) throws Throwable {
        if (motionEvent == null) return null;
        return processTouch(motionEvent);
    }

    ModelItem processTouch(TouchInput motionEvent) {
        // Reset to identity on every event; hitTestPlanePoint later overwrites it with pose times
        // anchorOffsetMatrix.
        Matrix.setIdentityM(modelMatrix, 0);
        if (selectedItem == null || selectedItem.getModelIndex() < 0) {
            Log.d("AR_DRAG", "miss it");
            return null;
        }
        Log.e("AR_DISPLAY", "touch event, action is , x " + motionEvent.getScaledX() + ", y " + motionEvent.getScaledY() + ", action " + motionEvent.getAction());
        // Down and up events only update drag state and return null; only move-type events can
        // return the item.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            lastPosition = null;
            // The touch point is turned into an offset from the screen centre times 100, the same
            // form screenToWorldAtDistance uses.
            tapDistance = ArSceneManager.getInstance().distanceToModel(selectedItem, (motionEvent.getScaledX() - width / 2) * 100.0F, (motionEvent.getScaledY() - height / 2) * 100.0F);
            dragOffset[0] = 0f;
            dragOffset[1] = 0f;
            dragOffset[2] = 0f;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            // Clearing lastPosition ends the gesture; dragOffset is zeroed only on the next
            // touch-down.
            lastPosition = null;
        } else {
            if (ArSessionManager.getInstance().getSession() == null || ArSessionManager.getInstance().getFrame() == null || selectedItem == null) {
                return null;
            }
            // This is the item's own matrix array; processDrag edits it in place and stores it
            // back.
            leftHandModelMatrix = selectedItem.getLeftHandModelMatrix();
            try {
                TapPlaceAction displayAction = selectedItem.getArModel().getDisplayAction();
                if (displayAction == null) {
                    return null;
                }
                // Only the "onTap" display case uses the fixed-depth ray; every other case uses
                // the plane hit test. An exception is logged and the event returns null.
                processDrag(motionEvent, "onTap".equals(displayAction.getBase().getActionCase()));
                return selectedItem;
            } catch (Exception e) {
                Log.e("AR_DRAG", "fail", e);
            }
        }
        return null;
    }

    private void processDrag(TouchInput motionEvent, boolean ifTouchDisplay) throws Exception {
        float[] _position;
        if (ifTouchDisplay) {
            _position = screenToWorldAtDistance(motionEvent.getScaledX(), motionEvent.getScaledY(), tapDistance);
        } else {
            _position = hitTestPlanePoint(motionEvent.getScaledX(), motionEvent.getScaledY());
        }
        if (_position == null) {
            return;
        }
        float[] modelPosition = selectedItem.getDisplay3dPoint();
        // Refilled on every move from the matrix translation, so dPosition is the step from the
        // model's current position to the target.
        if (lastPosition == null) {
            lastPosition = new float[3];
        }
        lastPosition[0] = selectedItem.getLeftHandModelMatrix()[12];
        lastPosition[1] = selectedItem.getLeftHandModelMatrix()[13];
        lastPosition[2] = selectedItem.getLeftHandModelMatrix()[14];
        if (lastPosition != null && ArSceneManager.getInstance().isSceneReady()) {
            float[] dPosition = new float[] {_position[0] - lastPosition[0], _position[1] - lastPosition[1], _position[2] - lastPosition[2]};
            // Example on x: model at 1.0 and first target 1.3 gives offset 0.3 and no move; next
            // target 1.5 gives 0.5 - 0.3 = 0.2, moving the model to 1.2 and keeping the 0.3 grab
            // gap. A first delta of exactly zero leaves the offset zero, so the next move captures
            // it instead.
            if (dragOffset[0] != 0f || dragOffset[1] != 0f || dragOffset[2] != 0f) {
                // do nothing
            }else {
                dragOffset[0] = dPosition[0];
                dragOffset[1] = dPosition[1];
                dragOffset[2] = dPosition[2];
            }
            dPosition[0] = dPosition[0] - dragOffset[0];
            dPosition[1] = dPosition[1] - dragOffset[1];
            dPosition[2] = dPosition[2] - dragOffset[2];

            Log.d("AR_DISPLAY", "processDrag 3d, x1 " + _position[0] + ", y1 " + _position[1] + ", z0 " + _position[2]);
            Log.d("AR_DISPLAY", "processDrag 3d, x0 " + lastPosition[0] + ", y0 " + lastPosition[1] + ", z1 " + lastPosition[2]);
            Log.d("AR_DISPLAY", "processDrag 3d, dx " + dPosition[0] + ", dy " + dPosition[1] + ", z " + dPosition[2]);
            // The step is added to the item's display point, and that point then becomes the
            // matrix translation, so the display point drives where the model goes.
            modelPosition[0] += dPosition[0];
            modelPosition[1] += dPosition[1];
            modelPosition[2] += dPosition[2];
            leftHandModelMatrix[12] = modelPosition[0];
            leftHandModelMatrix[13] = modelPosition[1];
            leftHandModelMatrix[14] = modelPosition[2];
            // The engine gets the updated matrix before the item stores it.
            ArSceneManager.getInstance().getScene().modelInstanceWithIndex(selectedItem.getModelIndex()).setAbsolutionMatrix(leftHandModelMatrix);
            selectedItem.setLeftHandModelMatrix(leftHandModelMatrix);
        }
    }

    //last model position and the offset captured at drag start

    private float[] lastPosition;
    float[] dragOffset= new float[3];




    float[] screenToWorldAtDistance(float x, float y, float distanceToCamera) {
        // Example: with width 1080, x = 640 gives (640 - 540) * 100 = 10000.
        float x_rate = (x - width / 2) * 100f;
        float y_rate = (y - height / 2) * 100f;
        float[] anchorOffsetMatrix = XEngineUtils.nativeTransScreenToWorld(x_rate, y_rate);
        float[] _position = XEngineUtils.nativeGetObjectPosition(anchorOffsetMatrix[0], anchorOffsetMatrix[1], anchorOffsetMatrix[2], distanceToCamera);
        Log.d("AR_DISPLAY", "distance is " + distanceToCamera + ",3d position is " + anchorOffsetMatrix[0] + "," + anchorOffsetMatrix[1] + "," + anchorOffsetMatrix[2]);
        return _position;
    }

    /**
     * 对于拖动使用，重新计算位置点
     * */
    float[] hitTestPlanePoint(float x, float y) throws Exception {

        // Works only while the frame is tracking; the first PlaneHitResult in hit order wins and
        // other hit kinds are skipped.
        if (ArSessionManager.getInstance().getFrame().getTrackingState() == Frame.TrackingState.TRACKING) {
            for (HitResult hitResult : ArSessionManager.getInstance().getFrame().hitTest(x, y)) {
                Log.e("AR_", "there is a hit");
                if (hitResult instanceof PlaneHitResult) {
                    hitResult.getHitPose().toMatrix(poseMatrix, 0);
                    android.opengl.Matrix.multiplyMM(modelMatrix, 0, poseMatrix, 0, anchorOffsetMatrix, 0);
                    // Converted to the left-handed convention, and only its translation entries 12
                    // to 14 are returned.
                    float[] updateMatrix = XEngineUtils.nativeRightHandToLeftHand(modelMatrix);
                    return new float[] {updateMatrix[12], updateMatrix[13], updateMatrix[14]};
                }

            }
        }
        // Without such a hit null is returned and the move is skipped.
        return null;
    }

}
