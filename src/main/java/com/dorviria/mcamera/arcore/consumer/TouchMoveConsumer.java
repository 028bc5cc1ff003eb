/*
 * Moves an already placed model as the user drags across the screen. consume passes every non-null
 * event to processDrag, which needs a ModelItem set through setModelItem beforehand. ACTION_DOWN
 * starts a drag, ACTION_UP or ACTION_CANCEL ends it, and other actions move the model. Each event
 * maps the touch to a 3D point: at a fixed projected depth for "onTap" models, or on a hit plane
 * otherwise. The model is shifted by the change from the previous event's point, kept in
 * lastModelPosition, so the first event of a gesture only records a point.
 */
package com.dorviria.mcamera.arcore.consumer;

import android.opengl.Matrix;
import android.util.Log;
import android.view.MotionEvent;

import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.PlaneHitResult;
import com.talvetra.mxengine.XEngineUtils;
import com.dorviria.mcamera.arcore.common.AbsTouchConsumer;
import com.dorviria.mcamera.arcore.common.SceneHelper;
import com.dorviria.mcamera.arcore.entity.ArMotionEvent;
import com.dorviria.mcamera.arcore.model.action.TapPlaceAction;
import com.dorviria.mcamera.arcore.model.model.ModelItem;

public class TouchMoveConsumer extends AbsTouchConsumer<ArMotionEvent> {

    private ModelItem modelItem;
    private float[] mAnchorMatrix = new float[16];
    /**
     * This field hides the inherited scaleMatrix, so plane lookups in this class use this identity
     * scale rather than the base class value.
     */
    private float[] scaleMatrix = new float[16];
    public TouchMoveConsumer() {
        super();
        Matrix.setIdentityM(scaleMatrix,0);
        scaleMatrix[0] = 1.0f;
        scaleMatrix[5] = 1.0f;
        scaleMatrix[10] = 1.0f;
    }

    public void setModelItem(ModelItem modelItem) {
        this.modelItem = modelItem;
    }

    @Override
    public ModelItem consume(ArMotionEvent motion) throws Throwable {
        if(motion!=null){
            return processDrag(motion);
        }
        return null;
    }

    ModelItem processDrag(ArMotionEvent motion) {
        // mModelMatrix is reset to identity on every event, so the matrix converted below carries
        // no earlier rotation or position.
        Matrix.setIdentityM(mModelMatrix, 0);
        if (modelItem == null || modelItem.getModelIndex() < 0) {
            Log.d("AR_DRAG","miss it");
            return null;
        }
        Log.e("AR_DISPLAY","touch event, action is "+", x "+motion.getX()+", y "+motion.getY()+", action "+motion.getAction());
        if(motion.getAction() == MotionEvent.ACTION_DOWN){
            //reset the last model position
            lastModelPosition = null;
        }else if(motion.getAction() == MotionEvent.ACTION_UP || motion.getAction() == MotionEvent.ACTION_CANCEL){
            lastModelPosition = null;
            return null;
        }
        if (mSession == null || mFrame == null || modelItem == null) {
            return null;
        }
        // This is converted before processCameraDisplayModel runs, and that method's plane lookup
        // overwrites mModelMatrix. The model's orientation therefore stays that of the identity
        // matrix, and only slots 12 to 14 are changed later.
        rightHandModelMatrix = XEngineUtils.nativeRightHandToLeftHand(mModelMatrix);
        try {
            // Any exception thrown here or while moving is logged, and the method then returns
            // null instead of the item.
            TapPlaceAction action = modelItem.getArModel().getDisplayAction();
            if (action != null) {
                processCameraDisplayModel(motion, "onTap".equals(action.getBase().getActionCase()));
                return modelItem;
            }
        } catch (Exception e){
            Log.e("AR_DRAG","fail",e);
        }
        return null;
    }

    private float[] rightHandModelMatrix;

    private float[] lastModelPosition;

    /**
     * The cameraContent flag chooses between the projected-depth mapping and the plane hit-test
     * mapping. A null point from either leaves the model and lastModelPosition untouched.
     */
    private void processCameraDisplayModel(ArMotionEvent motion,boolean cameraContent) throws Exception {
        //get screen point's position
        float[] modelPositionByXY;
        if(cameraContent)
            modelPositionByXY = getModelPositionByXY(motion.getX(), motion.getY());
        else{
            modelPositionByXY = getModelPositionByPlane(motion.getX(), motion.getY());
        }
        if (modelPositionByXY == null) {
            return;
        }
        // The delta is added into this array in place, and the sum becomes the model's
        // translation.
        float[] mdpt = modelItem.getDisplay3dPoint();
        if(lastModelPosition!=null){
            if (SceneHelper.getInstance().isInitialed()) {
                // For example, a last point of (0.2, 0, 1.0) and a current point of (0.3, 0, 1.0)
                // give a delta of (0.1, 0, 0), which moves the model 0.1 along x from its display
                // point.
                float[] dpt = new float[]{modelPositionByXY[0] - lastModelPosition[0], modelPositionByXY[1] - lastModelPosition[1], modelPositionByXY[2] - lastModelPosition[2]};
                Log.d("AR_DISPLAY", "processDrag 3d, x1 " + modelPositionByXY[0] + ", y1 " + modelPositionByXY[1] + ", z0 " + modelPositionByXY[2]);
                Log.d("AR_DISPLAY", "processDrag 3d, x0 " + lastModelPosition[0] + ", y0 " + lastModelPosition[1] + ", z1 " + lastModelPosition[2]);
                Log.d("AR_DISPLAY", "processDrag 3d, dx " + dpt[0] + ", dy " + dpt[1] + ", z " + dpt[2]);

                mdpt[0] += dpt[0];
                mdpt[1] += dpt[1];
                mdpt[2] += dpt[2];

                rightHandModelMatrix[12] = mdpt[0];
                rightHandModelMatrix[13] = mdpt[1];
                rightHandModelMatrix[14] = mdpt[2];
                SceneHelper.getInstance().getScene().modelInstanceWithIndex(modelItem.getModelIndex()).setAbsolutionMatrix(rightHandModelMatrix);
            }
        }
        // This is stored even when the scene is not initialised, so the next event measures its
        // delta from this point.
        lastModelPosition = modelPositionByXY;
    }

    float[] getModelPositionByXY(float x,float y){

        Log.d("AR_DISPLAY", "screen position is " + (x - width / 2) * 100 + "," + (y - height / 2) * 100);
        // This is the same mapping CameraTouchDisplayConsumer uses when placing a tapped model:
        // the offset from the view centre times 100, then depth argument 1.5.
        float[] modelAnchorPosition = XEngineUtils.nativeTransScreenToWorld((x - width / 2) * 100, (y - height / 2) * 100);
        float[] display3dPoint = XEngineUtils.nativeGetObjectPosition(modelAnchorPosition[0], modelAnchorPosition[1], modelAnchorPosition[2], 1.5f);
        Log.d("AR_DISPLAY", "3d position is " + modelAnchorPosition[0] + "," + modelAnchorPosition[1] + "," + modelAnchorPosition[2]);
        return display3dPoint;
    }

    float[] getModelPositionByPlane(float x,float y) throws Exception {
        if (mFrame.getTrackingState() == Frame.TrackingState.TRACKING) {
            for (HitResult hit : mFrame.hitTest(x, y)) {
                Log.e("AR_","there is a hit");
                // The first hit of type PlaneHitResult is used, without the isHitInPolygon() check that tap placement
                // applies.
                if (hit instanceof PlaneHitResult){
                    // The hit pose times the identity scale, converted to left-hand form, gives
                    // the point taken from slots 12 to 14.
                    hit.getHitPose().toMatrix(mAnchorMatrix, 0);
                    Matrix.multiplyMM(mModelMatrix, 0, mAnchorMatrix, 0, scaleMatrix, 0);
                    float[] matrix = XEngineUtils.nativeRightHandToLeftHand(mModelMatrix);
                    return new float[]{matrix[12],matrix[13],matrix[14]};
                }
            }
        }
        // When the frame is not tracking or nothing is hit, null is returned and the event is
        // skipped.
        return null;
    }

}
