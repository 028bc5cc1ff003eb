/*
 * Scales the selected model by a ratio on each call. The ratio is clamped so the item's total
 * scale stays within the rotate-free scale action's minimum and maximum, and the new matrix is
 * pushed to the engine.
 */
package com.talvetra.honeyapp.arcore.interaction;

import android.opengl.Matrix;

import com.talvetra.honeyapp.arcore.control.ArSceneManager;
import com.talvetra.honeyapp.arcore.control.ModelRenderer;
import com.talvetra.honeyapp.arcore.model.model.ModelItem;

public class ScaleModelHandler extends ModelRenderer<Float> {

    private ModelItem selectedItem;


    float[] scaleMatrix = new float[16];


    public void setSelectedItem(ModelItem selectedItem) {
        this.selectedItem = selectedItem;
    }


    /** 对模型进行缩放 */
    @Override
    public ModelItem handleInput(Float dScale) throws Throwable{
        if (selectedItem == null || selectedItem.getArModel() == null || selectedItem.getArModel().getScaleAction() == null) return null;
        float targetScale = selectedItem.getScale() * dScale;
        // Example: scale 1.5, maximum 2.0, step 1.6 gives target 2.4, so the step becomes 2.0 /
        // 1.5, about 1.333, and the scale ends at 2.0. The minimum works the same way.
        if (targetScale >= selectedItem.getArModel().getScaleAction().getMaximumScale()) {
            dScale = selectedItem.getArModel().getScaleAction().getMaximumScale() / selectedItem.getScale();
        }else if (targetScale <= selectedItem.getArModel().getScaleAction().getMinimumScale()) {
            dScale = selectedItem.getArModel().getScaleAction().getMinimumScale() / selectedItem.getScale();
        }
        float[] modelMatrix = selectedItem.getLeftHandModelMatrix();
        // scaleM multiplies on the right, so scaling is along the model's own axes and the
        // translation column is unchanged.
        android.opengl.Matrix.scaleM(modelMatrix, 0, dScale, dScale, dScale);
        selectedItem.setScale(selectedItem.getScale() * dScale);
        ArSceneManager.getInstance().getScene().modelInstanceWithIndex(selectedItem.getModelIndex()).setAbsolutionMatrix(modelMatrix);
        return selectedItem;
    }

}
