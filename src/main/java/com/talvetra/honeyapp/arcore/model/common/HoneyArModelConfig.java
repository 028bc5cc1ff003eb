package com.talvetra.honeyapp.arcore.model.common;

import com.talvetra.honeyapp.arcore.model.action.Action;
import com.talvetra.honeyapp.arcore.model.action.DefaultPlaceAction;
import com.talvetra.honeyapp.arcore.model.action.PinchScaleAction;
import com.talvetra.honeyapp.arcore.model.action.SpinRotateAction;
import com.talvetra.honeyapp.arcore.model.action.TapPlaceAction;
import com.talvetra.honeyapp.arcore.model.model.ModelMetaData;

/**
 * One AR resource's manifest: its type ("ar_object" for a model, otherwise a brush), its metadata
 * (ModelMetaData or BrushMetaData) and the folder, relative to the resource root, that holds its
 * files. ModelConfigDeserializer builds it.
 */
public class HoneyArModelConfig {
    String type;
    AbsMetaData metaData;
    String relativePath;

    public void setType(String type) {
        this.type = type;
    }

    public AbsMetaData getMetaData() {
        return metaData;
    }

    public void setMetaData(AbsMetaData metaData) {
        this.metaData = metaData;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    /** How a tap places the model (TapToPlace); null for a brush or a model without one. */
    public TapPlaceAction getDisplayAction() {
        return findAction(TapPlaceAction.class);
    }

    /** The pinch limits (PinchToScale); null when the model cannot be scaled. */
    public PinchScaleAction getScaleAction() {
        return findAction(PinchScaleAction.class);
    }

    /** The rotation axes (SpinToRotate); null when the model cannot be rotated. */
    public SpinRotateAction getRotateAction() {
        return findAction(SpinRotateAction.class);
    }

    /** The DefaultPlace action of a model shown without a tap; null for any other model. */
    public DefaultPlaceAction isDefaultModel() {
        return findAction(DefaultPlaceAction.class);
    }

    private <T extends Action> T findAction(Class<T> kind) {
        if (metaData instanceof ModelMetaData && ((ModelMetaData) metaData).getActions() != null) {
            for (Action action : ((ModelMetaData) metaData).getActions()) {
                if (kind.isInstance(action)) {
                    return kind.cast(action);
                }
            }
        }
        return null;
    }
}
