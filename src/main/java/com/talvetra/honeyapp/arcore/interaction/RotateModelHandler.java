/*
 * Rotates the selected model by an angle step on each call, around the axis chosen by its rotate
 * action, and pushes the new matrix to the engine. An item without a model or rotate action is
 * left alone and null is returned.
 */
package com.talvetra.honeyapp.arcore.interaction;

import android.opengl.Matrix;

import com.talvetra.honeyapp.arcore.control.ArSceneManager;
import com.talvetra.honeyapp.arcore.control.ModelRenderer;
import com.talvetra.honeyapp.arcore.model.action.SpinRotateAction;
import com.talvetra.honeyapp.arcore.model.model.ModelItem;

public class RotateModelHandler extends ModelRenderer<Float> {
    private ModelItem selectedItem;

    float[] rotationMatrix = new float[16];
    float[] rotationAxis = new float[] {0f , 1f , 0f};

    public void setSelectedItem(ModelItem selectedItem) {
        this.selectedItem = selectedItem;
    }

    /** 对模型进行旋转 */
    @Override
    public ModelItem handleInput(Float dAngleDegree) throws Throwable{
        if (selectedItem == null || selectedItem.getArModel() == null || selectedItem.getArModel().getRotateAction() == null) return null;
        float[] modelMatrix = selectedItem.getLeftHandModelMatrix();
        applyRotationAxis(selectedItem.getArModel().getRotateAction());
        // rotateM multiplies the item's matrix in place by the rotation on the right. The turn is
        // therefore about the model's own axes and keeps its translation; for example, axis 2 with
        // 15 turns it 15 degrees about its local y. getAngle accumulates the total.
        Matrix.rotateM(modelMatrix, 0, dAngleDegree, rotationAxis[0], rotationAxis[1], rotationAxis[2]);
        selectedItem.setAngle(selectedItem.getAngle() + dAngleDegree);
        ArSceneManager.getInstance().getScene().modelInstanceWithIndex(selectedItem.getModelIndex()).setAbsolutionMatrix(modelMatrix);
        return selectedItem;
    }

    /**
     * Axis bits: 1 selects x, 2 y, 4 z. Each selected component is set to 1, so axis 6 gives
     * (0, 1, 1).
     */
    void applyRotationAxis(SpinRotateAction rotateAction) {

        int axisIndex = rotateAction.getAxis();
        rotationAxis[0] = (axisIndex & 0x1) != 0 ? 1f : 0f;
        rotationAxis[1] = (axisIndex & 0x2) != 0 ? 1f : 0f;
        rotationAxis[2] = (axisIndex & 0x4) != 0 ? 1f : 0f;
    }
}
