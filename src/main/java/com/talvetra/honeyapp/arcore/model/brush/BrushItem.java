/*
 * Pairs a brush's position index with the HoneyArModelConfig used to render it.
 */
package com.talvetra.honeyapp.arcore.model.brush;

import com.talvetra.honeyapp.arcore.model.common.HoneyArModelConfig;

public class BrushItem {
    /**
     * Stays -1 until setBrushIndex is called.
     */
    int brushIndex = -1;
    HoneyArModelConfig arModel;


    public int getBrushIndex() {
        return brushIndex;
    }

    public void setBrushIndex(int modelIndex) {
        this.brushIndex = modelIndex;
    }

    public HoneyArModelConfig getArModel() {
        return arModel;
    }

    public void setArModel(HoneyArModelConfig arModel) {
        this.arModel = arModel;
    }
}
