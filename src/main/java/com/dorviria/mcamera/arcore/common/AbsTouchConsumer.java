/*
 * Base for handlers that turn a touch input of type T into a ModelItem in an ARCore scene. It
 * caches the state a subclass reads while consuming: the latest frame and session from
 * updateFrameInfo, the view size, the projection and view matrices from updateMatrix, the scene
 * config and the camera facing. Each setter stores the given reference as is, and each such field
 * stays null until its setter has run. Subclasses supply consume.
 */
package com.dorviria.mcamera.arcore.common;

import android.graphics.PointF;
import android.opengl.Matrix;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.dorviria.mcamera.arcore.model.common.ArModelConfig;
import com.dorviria.mcamera.arcore.model.model.ModelItem;
import com.dorviria.mcamera.xengine.MDXModelItem;

import project.android.imageprocessing.ar.FrameInfoListener;

public abstract class AbsTouchConsumer<T> implements FrameInfoListener {

    protected int width;
    protected int height;

    protected float[] leftHandModelMatrix;
    protected Session mSession;
    protected Frame mFrame;

    /**
     * 4x4 column-major matrices in the android.opengl.Matrix layout, both starting as identity.
     */
    protected float[] mModelMatrix;

    protected float[] scaleMatrix;
    protected ArModelConfig currentSceneItem;

    protected float[][] projectMatrix;
    protected float[][] viewMatrix;

    /**
     * Defaults to true until setIsCameraFront is called.
     */
    protected boolean isCameraFront = true;


    public AbsTouchConsumer() {
        mModelMatrix = new float[16];
        scaleMatrix = new float[16];
        Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.setIdentityM(scaleMatrix, 0);
        scaleMatrix[0] = 1f;
        scaleMatrix[5] = 1f;
        scaleMatrix[10] = 1f;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Declared to throw any Throwable, so callers must catch broadly.
     */
    public abstract ModelItem consume(T t) throws Throwable;

    public void setCurrentSceneItem(ArModelConfig currentSceneItem) {
        this.currentSceneItem = currentSceneItem;
    }

    public void setIsCameraFront(boolean isCameraFront) {
        this.isCameraFront = isCameraFront;
    }

    @Override
    public void updateFrameInfo(Frame frame, Session session) {
        mSession = session;
        mFrame = frame;
    }

    public void updateMatrix(float[][] projectMatrix, float[][] viewMatrix) {
        this.projectMatrix = projectMatrix;
        this.viewMatrix = viewMatrix;
    }

    /**
     * Bundles a model item with where it is shown: its screen point, its 3D point and the
     * projection and view matrices used, all held by reference.
     */
    public static class ModelItemDisplayInfo {
        /**
         * The constructor replaces this default array with the one it receives.
         */
        float[] display3dPoint = new float[3];

        PointF displayScreenPoint;

        float[][] projectMatrix;

        float[][] viewMatrix;

        MDXModelItem modelItem;

        public ModelItemDisplayInfo(MDXModelItem modelItem, PointF displayScreenPoint, float[] display3dPoint, float[][] projectMatrix, float[][] viewMatrix) {
            this.modelItem = modelItem;
            this.displayScreenPoint = displayScreenPoint;
            this.display3dPoint = display3dPoint;
            this.projectMatrix = projectMatrix;
            this.viewMatrix = viewMatrix;
        }


        public MDXModelItem getModelItem() {
            return modelItem;
        }

        public PointF getDisplayScreenPoint() {
            return displayScreenPoint;
        }

        public float[] getDisplay3dPoint() {
            return display3dPoint;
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
