/*
 * Pairs a model config with a brush index.
 */
package com.dorviria.mcamera.arcore.model.brush;

import com.dorviria.mcamera.arcore.model.common.ArModelConfig;

public class BrushItem {
    ArModelConfig arModel;
    /**
     * Stays -1 until setBrushIndex is called; that setter's parameter is named modelIndex but it
     * stores this field.
     */
    int brushIndex = -1;

    public int getBrushIndex() {
        return brushIndex;
    }

    public void setBrushIndex(int modelIndex) {
        this.brushIndex = modelIndex;
    }

    public ArModelConfig getArModel() {
        return arModel;
    }

    public void setArModel(ArModelConfig arModel) {
        this.arModel = arModel;
    }

}
