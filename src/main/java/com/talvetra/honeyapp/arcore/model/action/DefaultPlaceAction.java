package com.talvetra.honeyapp.arcore.model.action;

import java.util.List;

/**
 * "DefaultPlace": the model is shown at once, kept under the screen centre, facing as
 * faceDirection says; animations names its animation sequences.
 */
public class DefaultPlaceAction extends Action {
    int faceDirection;
    List<String> animations;

    public int getFaceDirection() {
        return faceDirection;
    }

    public List<String> getAnimations() {
        return animations;
    }
}
