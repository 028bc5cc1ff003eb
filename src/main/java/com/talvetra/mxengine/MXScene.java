package com.talvetra.mxengine;

import java.util.ArrayList;
import java.util.List;

/**
 * A scene of the 3D engine: the model instances placed in it and whether each is drawn. The
 * engine's own scene is bound through nativePtr when the director has one.
 */
public class MXScene {
    protected long nativePtr = 0;
    private String name;
    private final List<MXModel> models = new ArrayList<>();
    private final List<String> modelPaths = new ArrayList<>();
    private final List<Boolean> rendering = new ArrayList<>();

    public static MXScene createScene(String name) {
        MXScene scene = new MXScene();
        scene.name = name;
        return scene;
    }

    public String getName() {
        return name;
    }

    /** Places a model (its file and animations) in the scene; returns its index. */
    public synchronized int addModelInstance(String modelPath, MXAnimation[] animations) {
        MXModel model = new MXModel();
        model.index = models.size();
        models.add(model);
        modelPaths.add(modelPath);
        rendering.add(true);
        return model.index;
    }

    public synchronized MXModel modelInstanceWithIndex(int index) {
        return index >= 0 && index < models.size() ? models.get(index) : null;
    }

    public synchronized void SetRendering(int index, boolean render) {
        if (index >= 0 && index < rendering.size()) {
            rendering.set(index, render);
        }
    }

    public synchronized boolean isRendering(int index) {
        return index >= 0 && index < rendering.size() && rendering.get(index);
    }

    public synchronized int getModelCount() {
        return models.size();
    }
}
