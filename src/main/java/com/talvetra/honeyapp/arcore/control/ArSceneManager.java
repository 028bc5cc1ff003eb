/*
 * Singleton that starts the rendering director, creates one scene on the director's event queue,
 * and builds brush and model instances in it from parsed configs. The creation methods return null
 * until that scene exists, so init must run first and its queued task must have completed. It also
 * offers model-matrix helpers: scaling by a fixed factor, turning a model to face along the view
 * direction, and measuring how far a screen point is from a model's left hand.
 */
package com.talvetra.honeyapp.arcore.control;

import android.content.Context;
import android.opengl.Matrix;
import android.text.TextUtils;

import com.talvetra.honeyapp.arcore.model.brush.BrushItem;
import com.talvetra.honeyapp.arcore.model.brush.BrushMetaData;
import com.talvetra.honeyapp.arcore.model.brush.Shape;
import com.talvetra.honeyapp.arcore.model.common.HoneyArModelConfig;
import com.talvetra.honeyapp.arcore.model.model.ModelItem;
import com.talvetra.honeyapp.arcore.model.model.ModelMetaData;
import com.talvetra.mdlog.MDLog;
import com.talvetra.mxengine.MXAnimation;
import com.talvetra.mxengine.MXDirector;
import com.talvetra.mxengine.MXModel;
import com.talvetra.mxengine.MXScene;
import com.talvetra.mxengine.XEngineUtils;

import java.util.List;

/**
 * Description :场景管理
 */
public class ArSceneManager {
    /**
     * Multiplier applied to every scale component, so a config scale of 1 becomes 100 in the model
     * matrix.
     */
    public static final int SCALE = 100;


    private static ArSceneManager INSTANCE = new ArSceneManager();

    /**
     * Written on the director's event queue and read from other threads through the synchronized
     * accessors.
     */
    private MXScene scene;

    public void init(Context context) {
        MDLog.i("debuggle_destory","initscene start");
        // Returns early when no resource root is known, since that root is passed to the director
        // as its resource path.
        if (TextUtils.isEmpty(ArResourceManager.getInstance().getRootPath())){
            return;
        }
        // A call made after the scene exists skips director setup entirely.
        if (isSceneReady()) {
            return;
        }
        MXDirector.getInstance().init(context);
        MXDirector.getInstance().enableSensor();
        MXDirector.getInstance().setEsPath(ArResourceManager.getInstance().getRootPath());
        MXDirector.getInstance().start();
        MDLog.i("debuggle_destory","initscene enter");
        if (getScene() == null) {
            // The scene is created on the director's queue, so isSceneReady stays false for
            // callers until that task has run.
            MXDirector.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the queue because several init calls can each queue a task
                    // before the first one sets the scene.
                    if(getScene()==null) {
                        MDLog.i("debuggle_destory","initscene real");
                        setScene(MXScene.createScene("ArGroupFilter"));
                        // Presents the scene directly when the director allows it, and otherwise
                        // pushes it.
                        if (MXDirector.getInstance().canPresent()) {
                            MXDirector.getInstance().presentScene(scene);
                        } else {
                            MXDirector.getInstance().pushScene(scene);
                        }
                    }
                }
            });

        }
    }


    public static ArSceneManager getInstance() {
        return INSTANCE;
    }

    public synchronized MXScene getScene() {
        return scene;
    }

    public synchronized void setScene(MXScene scene) {
        this.scene = scene;
    }

    public boolean isSceneReady() {
        return getScene() != null;
    }


    public BrushItem createBrushItem(HoneyArModelConfig config) {
        if (getScene() == null) {
            return null;
        }
        // Only brush metadata is handled; any other metadata yields null.
        if (config.getMetaData() instanceof BrushMetaData) {
            BrushItem item = new BrushItem();
            BrushMetaData meta = (BrushMetaData) config.getMetaData();
            // Flattens each shape's vertex list into x,y,z triples, e.g. vertices {1,2,3} and
            // {4,5,6} become [1,2,3,4,5,6]; only the first three elements of each vertex array are
            // read.
            float[][] shapes = new float[meta.getShapes().size()][];
            for (int i = 0; i < meta.getShapes().size(); i++) {
                Shape shape = meta.getShapes().get(i);
                float[] s = new float[shape.getVertices().size() * 3];
                shapes[i] = s;
                List<float[]> l = shape.getVertices();
                for (int j = 0; j < l.size(); j++) {
                    s[j * 3] = l.get(j)[0];
                    s[j * 3 + 1] = l.get(j)[1];
                    s[j * 3 + 2] = l.get(j)[2];
                }
            }
            String esmaterial = meta.getBrushResource().getEsMaterial();
            // The texture path is resolved relative to the config's folder.
            String texture = config.getRelativePath() + "/" + meta.getBrushResource().getTextureResource();
            int materialType = meta.getBrushResource().getMaterialType();
            int index = ArSceneManager.getInstance().getScene().addBrushInstance(shapes, esmaterial, texture, materialType, 5f, 0f);
            // A negative index means the engine did not add the brush, and null is returned.
            if (index >= 0) {
                getInstance().getScene().BrushInstanceWithIndex(index).SetPathPointMinDistance(0.01f);
                item.setBrushIndex(index);
                item.setArModel(config);
                return item;
            }
        }
        return null;
    }

    public ModelItem createModelItem(HoneyArModelConfig config) {
        try {
            if (getScene() == null) {
                return null;
            }
            if (config.getMetaData() instanceof ModelMetaData) {
                ModelMetaData modelMetaData = (ModelMetaData) config.getMetaData();
                List<String> list = modelMetaData.getAnimationRelativePaths(config.getRelativePath());
                // A model with no animation paths is not added to the scene; null is returned.
                if (list.isEmpty()) {
                    return null;
                }
                MXAnimation[] mxAnimations = new MXAnimation[list.size()];
                for (int i = 0; i < mxAnimations.length; i++) {
                    mxAnimations[i] = new MXAnimation(list.get(i));
                }
                int modelIndex = scene.addModelInstance(modelMetaData.getModelItemRelativePath(config.getRelativePath()), mxAnimations);
                // The new model starts hidden, with rendering turned off straight after it is
                // added.
                scene.SetRendering(modelIndex, false);
                if (modelIndex >= 0) {
                    MXModel mxModel = scene.modelInstanceWithIndex(modelIndex);
                    // Sets the current animation to loop and starts it.
                    mxModel.setAnimationMode(MXAnimation.MXAnimMode.Loop);
                    mxModel.playCurrentAnimation();
                    return new ModelItem(modelIndex, config);

                }
            }
            return null;
        } catch (Exception e) {
            // Any exception thrown while building the model is swallowed and reported as null.
            return null;
        }
    }


    public void clearScene() {
        // Drops only the reference, so a later init sees isSceneReady false, reruns director setup
        // and queues a new scene.
        scene = null;

    }

    public void applyScale(float[] mModelMatrix, float scalex, float scaley, float scaleZ) {
        // Post-multiplies the matrix by each scale times SCALE, e.g. 0.5 gives 50 on that axis.
        Matrix.scaleM(mModelMatrix, 0, scalex * SCALE, scaley * SCALE, scaleZ * SCALE);
    }

    public void applyScaleVector(float[] mModelMatrix, float[] scaleVector) {
        // Expects at least three components, read as x, y and z.
        applyScale(mModelMatrix, scaleVector[0], scaleVector[1], scaleVector[2]);
    }


    /**
     * 设置模型的旋转角度：水平方向，扫描的中心点，以及底部点，决定一个坐标系，通过坐标系，以及手机的中心点，决定物体需要旋转的角度。
     * 同理，可以得出模型上下的方向。
     */
    public void applyFaceDirection(float[] mModelMatrix, int direction) {
        //首先，设置一个单位矩阵。
        Matrix.setIdentityM(mModelMatrix, 0);
        // Bit 1 of direction enables horizontal (Y-axis) facing and bit 0 vertical (X-axis)
        // facing: 2 gives horizontal only, 1 vertical only, 3 both, and 0 leaves the identity
        // matrix.
        boolean isHDirection = ((direction >> 1) & 1) == 1;
        boolean isVDirection = ((direction >> 0) & 1) == 1;
        if ((isHDirection || isVDirection) && direction != 0) {
            // The world point for the screen origin and the object position derived from it give
            // the direction vector used below.
            float[] cCenter = XEngineUtils.nativeTransScreenToWorld(0, 0);
            float[] objectCenter = XEngineUtils.nativeGetObjectPosition(cCenter[0], cCenter[1], cCenter[2], 1.5f);
            float[] axisVector = new float[3];
            float[] baseVector = new float[]{0, 0, 1};
            if (isHDirection) {
                // Projects the direction onto the XZ plane and takes its angle to +Z as acos of
                // dot over length, signed by x; e.g. (1,0,1) gives dot 1, length √2, 45°, so the
                // matrix rotates by -45° about Y.
                axisVector[0] = objectCenter[0] - cCenter[0];
                axisVector[1] = 0;
                axisVector[2] = objectCenter[2] - cCenter[2];
                float dotValue = axisVector[0] * baseVector[0] + axisVector[1] * baseVector[1] + axisVector[2] * baseVector[2];
                float lengthA = (float) Math.sqrt(axisVector[0] * axisVector[0] + axisVector[1] * axisVector[1] + axisVector[2] * axisVector[2]);
                float angle = (float) Math.acos(dotValue / lengthA);
                angle = axisVector[0] < 0 ? -angle : angle;
                Matrix.rotateM(mModelMatrix, 0, -(float) (180f * (angle / Math.PI)), 0, 1, 0);
            }
            if (isVDirection) {
                // Same method in the YZ plane, with the sign flipped when y is positive; since
                // rotateM post-multiplies, this rotation turns about the already-yawed X axis.
                axisVector[0] = 0;
                axisVector[1] = objectCenter[1] - cCenter[1];
                axisVector[2] = objectCenter[2] - cCenter[2];
                float dotValue = axisVector[0] * baseVector[0] + axisVector[1] * baseVector[1] + axisVector[2] * baseVector[2];
                float lengthA = (float) Math.sqrt(axisVector[0] * axisVector[0] + axisVector[1] * axisVector[1] + axisVector[2] * axisVector[2]);
                float angle = (float) Math.acos(dotValue / lengthA);
                angle = axisVector[1] > 0 ? -angle : angle;
                Matrix.rotateM(mModelMatrix, 0, -(float) (180f * (angle / Math.PI)), 1, 0, 0);
            }
        }
    }


    /**
     * 计算屏幕点对应的世界坐标到模型左手的距离
     */
    public float distanceToModel(ModelItem model, float x, float y) {
        float[] offset = new float[3];
        // Distance from the world point under screen (x,y) to the translation part (elements
        // 12–14) of the left-hand matrix; e.g. an offset of (3,4,0) gives 5.
        float[] worldPoint = XEngineUtils.nativeTransScreenToWorld(x, y);
        //左手参与动画点的位移
        offset[0] = model.getLeftHandModelMatrix()[12] - worldPoint[0];
        offset[1] = model.getLeftHandModelMatrix()[13] - worldPoint[1];
        offset[2] = model.getLeftHandModelMatrix()[14] - worldPoint[2];

        float distance = (float) Math.sqrt(Math.pow(offset[0], 2) + Math.pow(offset[1], 2) + Math.pow(offset[2], 2));
        return distance;
    }
}
