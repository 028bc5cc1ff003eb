/*
 * Holds one placed model: its index, its config, its projection and view matrices and a 3D display
 * point.
 */
package com.dorviria.mcamera.arcore.model.model;

import com.dorviria.mcamera.arcore.model.common.ArModelConfig;

public class ModelItem {
    /**
     * This -1 default is always replaced by the constructor argument.
     */
    int modelIndex=-1;
    ArModelConfig arModel;
    /**
     * Both matrices are null until their setters are called.
     */
    float[][] projectMatrix;
    float[][] viewMatrix;
    /**
     * Starts as three zeros; the setter stores the caller's array itself and the getter hands out
     * that same array.
     */
    float[] display3dPoint=new float[3];

    public ModelItem(int modelIndex, ArModelConfig arModel) {
        this.modelIndex = modelIndex;
        this.arModel = arModel;
    }

    public int getModelIndex() {
        return modelIndex;
    }

    public void setModelIndex(int modelIndex) {
        this.modelIndex = modelIndex;
    }

    public ArModelConfig getArModel() {
        return arModel;
    }

    public void setArModel(ArModelConfig arModel) {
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

    public float[] getDisplay3dPoint() {
        return display3dPoint;
    }

    public void setDisplay3dPoint(float[] display3dPoint) {
        this.display3dPoint = display3dPoint;
    }
}
