/*
 * Connects the loaded AR assets to the rendering engine. initScene starts the engine director with
 * the factory's asset path and, on the director's queue, creates one scene and presents or pushes
 * it. The add methods then turn brush or model configs into instances of that scene and return
 * items holding the instance index. Scene access goes through synchronized accessors because the
 * scene is set from the queued task.
 */
package com.dorviria.mcamera.arcore.common;

import android.content.Context;
import android.text.TextUtils;

import com.talvetra.mxengine.MXAnimation;
import com.talvetra.mxengine.MXDirector;
import com.talvetra.mxengine.MXModel;
import com.talvetra.mxengine.MXScene;
import com.dorviria.mcamera.arcore.model.brush.BrushItem;
import com.dorviria.mcamera.arcore.model.brush.BrushMetaData;
import com.dorviria.mcamera.arcore.model.brush.Shape;
import com.dorviria.mcamera.arcore.model.common.ArModelConfig;
import com.dorviria.mcamera.arcore.model.model.ModelItem;
import com.dorviria.mcamera.arcore.model.model.ModelMetaData;

import java.util.List;

public class SceneHelper {
    /**
     * Created eagerly; every caller of getInstance shares this one object.
     */
    private static SceneHelper INSTANCE = new SceneHelper();
    private MXScene scene;

    /**
     * ArModelFactory.init must have succeeded first, since getInstance is dereferenced directly.
     * Does nothing when the path is empty or a scene already exists, so repeated calls do not
     * restart the director.
     */
    public void initScene(Context context) {
        if(TextUtils.isEmpty(ArModelFactory.getInstance().getEsPath()) || isInitialed()){
            return;
        }
        MXDirector.getInstance().init(context);
        MXDirector.getInstance().enableSensor();

        MXDirector.getInstance().setEsPath(ArModelFactory.getInstance().getEsPath());
        MXDirector.getInstance().start();
        // The scene is created later on the director's queue, so until that task runs getScene
        // stays null and both add methods return null.
        if(getScene() == null){
            MXDirector.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the task because an earlier queued task may have set
                    // the scene between queuing and running.
                    if(getScene() != null){
                        return;
                    }
                    setScene(MXScene.createScene("ArGroupFilter"));
                    // Presents directly when the director allows it, otherwise pushes the scene.
                    if(MXDirector.getInstance().canPresent()) {
                        MXDirector.getInstance().presentScene(scene);
                    } else {
                        MXDirector.getInstance().pushScene(scene);
                    }
                }
            });
        }

    }

    public static SceneHelper getInstance() {
        return INSTANCE;
    }

    public synchronized MXScene getScene() {
        return scene;
    }

    public synchronized void setScene(MXScene scene) {
        this.scene = scene;
    }

    /**
     * True only after the queued task has run, not as soon as initScene returns.
     */
    public boolean isInitialed(){
        return getScene() != null;
    }

    /**
     * Returns null when there is no scene, the config holds no brush metadata, or the engine
     * returns a negative index.
     */
    public BrushItem addBrushToScene(ArModelConfig arBrush) {
        if(getScene() == null){
            return null;
        }
        if(!(arBrush.getMetaData() instanceof BrushMetaData)){
            return null;
        }
        BrushItem item = new BrushItem();
        BrushMetaData metaData = (BrushMetaData)arBrush.getMetaData();
        // Each shape's vertex list is flattened into one x,y,z run, e.g. vertices (1,2,3) and
        // (4,5,6) give [1,2,3,4,5,6]; only the first three values of each vertex are read.
        float[][] brushPath = new float[metaData.getShapes().size()][];
        for(int i = 0; i < metaData.getShapes().size(); i++){
            Shape shape = metaData.getShapes().get(i);
            float[] shapePath = new float[shape.getVertices().size() * 3];
            brushPath[i] = shapePath;
            List<float[]> vertices = shape.getVertices();
            for(int j = 0; j < vertices.size(); j++){
                shapePath[3 * j] = vertices.get(j)[0];
                shapePath[3 * j + 1] = vertices.get(j)[1];
                shapePath[3 * j + 2] = vertices.get(j)[2];
            }

        }
        String mat = metaData.getBrushResource().getEsMaterial();
        // The texture is resolved under the brush's own folder, e.g. "brush/pen/" plus the texture
        // name from the manifest.
        String texture = arBrush.getRelativePath() + "/" + metaData.getBrushResource().getTextureResource();
        int materialType = metaData.getBrushResource().getMaterialType();
        int index = getInstance().getScene()
                .addBrushInstance(brushPath, mat, texture, materialType, 5.0f, 0.0f);
        if(index >= 0){
            getInstance().getScene().BrushInstanceWithIndex(index).SetPathPointMinDistance(0.01f);
            item.setBrushIndex(index);
            item.setArModel(arBrush);
            return item;
        }
        return null;
    }

    /**
     * Needs model metadata with at least one animation path; each path becomes one animation
     * passed with the model file to the scene, otherwise null is returned.
     */
    public ModelItem addModelToScene(ArModelConfig arModel) {
        if(getScene() == null){
            return null;
        }
        if(!(arModel.getMetaData() instanceof ModelMetaData)){
            return null;
        }
        ModelMetaData metaData = (ModelMetaData)arModel.getMetaData();
        List<String> animations = metaData.getAnimationRelativePaths(arModel.getRelativePath());
        if(animations.isEmpty()){
            return null;
        }
        MXAnimation[] animas = new MXAnimation[animations.size()];
        for(int i = 0; i < animas.length; i++){
            animas[i] = new MXAnimation(animations.get(i));
        }
        int index = scene.addModelInstance(metaData.getModelItemRelativePath(arModel.getRelativePath()), animas);
        scene.SetRendering(index, false);
        if(index >= 0){
            MXModel modelInstance = scene.modelInstanceWithIndex(index);
            // Reached only for a non-negative index; the model then loops its current animation.
            modelInstance.setAnimationMode(MXAnimation.MXAnimMode.Loop);
            modelInstance.playCurrentAnimation();
            return new ModelItem(index, arModel);
        }
        return null;
    }

    /**
     * Only drops the scene reference, so isInitialed turns false and a later initScene call runs
     * its setup again.
     */
    public void release() {
        scene = null;
    }
}
