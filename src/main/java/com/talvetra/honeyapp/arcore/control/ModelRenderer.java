/*
 * Abstract base for renderers that turn input of type T into a ModelItem. Callers give it the
 * viewport size, a HoneyArModelConfig and arrays of projection and view matrices before
 * handleInput runs. Its model and transform matrices start as identity. PickInfo groups a picked
 * engine model with its screen point, 3D position and the matrices in use at the time.
 */
package com.talvetra.honeyapp.arcore.control;

import android.graphics.PointF;
import android.opengl.Matrix;

import com.talvetra.honeyapp.arcore.model.common.HoneyArModelConfig;
import com.talvetra.honeyapp.arcore.model.model.ModelItem;
import com.dorviria.mcamera.xengine.MDXModelItem;

public abstract class ModelRenderer<T> {
    protected int width;
    protected int height;
    protected float[] modelMatrix = new float[16];
    protected float[] transformMatrix = new float[16];
    /**
     * setMatrices stores the caller's arrays themselves, so later changes the caller makes to them
     * are seen here.
     */
    protected float[][] projectMatrix;
    protected float[][] viewMatrix;
    protected float[] position;
    protected HoneyArModelConfig config;

    public ModelRenderer() {
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setIdentityM(transformMatrix, 0);
        transformMatrix[0] = 1;
        transformMatrix[5] = 1;
        transformMatrix[10] = 1;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setConfig(HoneyArModelConfig item) {
        this.config = item;
    }

    public void setMatrices(float[][] projectMatrix, float[][] viewMatrix) {
        this.projectMatrix = projectMatrix;
        this.viewMatrix = viewMatrix;
    }

    /**
     * Subclasses build the ModelItem from the input and may throw any Throwable.
     */
    public abstract ModelItem handleInput(T data) throws Throwable;

    /**
     * Fields are package-private and assigned from the caller's objects without copying.
     */
    public static class PickInfo {
        MDXModelItem model;
        PointF screenPoint;
        /**
         * The constructor replaces this default with the caller's array.
         */
        float[] position3d = new float[3];
        float[][] projectMatrix;
        float[][] viewMatrix;

        public PickInfo(MDXModelItem model, PointF screenPoint, float[] position3d, float[][] projectMatrix, float[][] viewMatrix) {
            this.model = model;
            this.screenPoint = screenPoint;
            this.position3d = position3d;
            this.projectMatrix = projectMatrix;
            this.viewMatrix = viewMatrix;
        }

        public MDXModelItem getModel() {
            return model;
        }

        public PointF getScreenPoint() {
            return screenPoint;
        }

        public float[] getPosition3d() {
            return position3d;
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
    }
}
