/*
 * Tap-to-place action that pairs a Base placement rule with an integer face direction.
 */
package com.talvetra.honeyapp.arcore.model.action;

import com.talvetra.honeyapp.arcore.model.common.Base;

public class TapPlaceAction extends Action {


    Base base;
    /**
     * Defaults to 0, which equals Action.FACE_DIRECTION_FREE.
     */
    int faceDirection;

    public Base getBase() {
        return base;
    }


    public void setBase(Base base) {
        this.base = base;
    }

    public int getFaceDirection() {
        return faceDirection;
    }

    public void setFaceDirection(int faceDirection) {
        this.faceDirection = faceDirection;
    }
}
