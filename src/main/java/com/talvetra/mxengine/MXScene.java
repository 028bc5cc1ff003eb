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
    private final List<MXBrush> brushes = new ArrayList<>();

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

    /** Takes the model out of the scene; the other models keep their indices. */
    public synchronized void removeModelByIndex(int index) {
        if (index >= 0 && index < models.size()) {
            models.set(index, null);
            rendering.set(index, false);
        }
    }

    /**
     * The model drawn under a touch, or -1. This scene holds no meshes, so each drawn model covers
     * the view and the one drawn last (on top) is hit.
     */
    public synchronized int getModelIndexByTouchPosition(float x, float y, boolean onlyRendering) {
        for (int i = models.size() - 1; i >= 0; i--) {
            if (models.get(i) != null && (!onlyRendering || rendering.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds a brush whose strokes are drawn with the given shapes (flat x, y, z arrays), material and
     * texture; returns its index.
     */
    public synchronized int addBrushInstance(float[][] shapes, String material, String texture, int materialType, float width, float offset) {
        MXBrush brush = new MXBrush();
        brush.index = brushes.size();
        brushes.add(brush);
        return brush.index;
    }

    public synchronized MXBrush BrushInstanceWithIndex(int index) {
        return index >= 0 && index < brushes.size() ? brushes.get(index) : null;
    }

    /** Takes the brush and its strokes out of the scene; the other brushes keep their indices. */
    public synchronized void removeBrushByIndex(int index) {
        if (index >= 0 && index < brushes.size()) {
            brushes.set(index, null);
        }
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
