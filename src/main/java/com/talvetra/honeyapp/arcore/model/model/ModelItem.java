/*
 * Per-placement state of a virtual model. It records which config the model uses, its index, the
 * camera projection and view matrices, scale, angle, a 3D display point and a 4x4 model matrix.
 * The constructor sets the index and the config, and setters fill in the other values.
 */
package com.talvetra.honeyapp.arcore.model.model;

import com.talvetra.honeyapp.arcore.model.common.HoneyArModelConfig;

public class ModelItem {
    int modelIndex = -1;
    HoneyArModelConfig arModel;
    /**
     * Both matrices are null until setProjectMatrix or setViewMatrix is called.
     */
    float[][] projectMatrix;
    float[][] viewMatrix;
    /**
     * Scale and angle start at neutral values: scale 1, angle 0.
     */
    float scale = 1F;
    float angle = 0F;
    float[] display3dPoint = new float[3];
    /**
     * Fixed 16-float buffer; the setter copies values into it instead of replacing it.
     */
    float[] leftHandModelMatrix = new float[16];

    public ModelItem(int modelIndex, HoneyArModelConfig arModel) {
        this.modelIndex = modelIndex;
        this.arModel = arModel;
    }

    public int getModelIndex() {
        return modelIndex;
    }

    public void setModelIndex(int modelIndex) {
        this.modelIndex = modelIndex;
    }

    public HoneyArModelConfig getArModel() {
        return arModel;
    }

    public void setArModel(HoneyArModelConfig arModel) {
        this.arModel = arModel;
    }

    public float[][] getProjectMatrix() {
        return projectMatrix;
    }

    public void setProjectMatrix(float[][] projectMatrix) {
        this.projectMatrix = projectMatrix;
    }

    public float[][] getViewMatrix() {
        return viewMatrix;
    }

    public void setViewMatrix(float[][] viewMatrix) {
        this.viewMatrix = viewMatrix;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float[] getDisplay3dPoint() {
        return display3dPoint;
    }

    /**
     * Stores the given array itself, unlike setLeftHandModelMatrix, so later edits to the caller's
     * array show up here.
     */
    public void setDisplay3dPoint(float[] display3dPoint) {
        this.display3dPoint = display3dPoint;
    }

    public void setLeftHandModelMatrix(float[] leftHandModelMatrix) {
        // Copies element by element. An input longer than 16 throws
        // ArrayIndexOutOfBoundsException, and a shorter one leaves the remaining entries
        // unchanged.
        for (int i = 0; i < leftHandModelMatrix.length; i++) {
            this.leftHandModelMatrix[i] = leftHandModelMatrix[i];
        }
    }

    /**
     * Returns the internal buffer, so any write by a caller changes this item's matrix.
     */
    public float[] getLeftHandModelMatrix() {
        return leftHandModelMatrix;
    }
}
