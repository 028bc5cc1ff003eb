/*
 * Base type for gesture and placement actions. It holds a type string and shared constants: string
 * names for the kinds of action and integer codes for face direction. The static getters return
 * those names.
 */
package com.talvetra.honeyapp.arcore.model.action;

public class Action {
    public static final String TAP_TO_PLACE = "TapToPlace";
    public static final String PINCH_TO_SCALE = "PinchToScale";
    public static final String SPIN_TO_ROTATE = "SpinToRotate";
    public static final String PRESS_TO_DRAG = "PressToDrag";
    public static final String DEFAULT_PLACE = "DefaultPlace";
    public static final int FACE_DIRECTION_FREE = 0;
    public static final int FACE_DIRECTION_MASK_X = 1;
    public static final int FACE_DIRECTION_MASK_Y = 0;
    public static final int FACE_DIRECTION_CAMERA = 2;

    public static final int FACE_DIRECTION_Y = 1;

    public static String getTapToPlace() {
        return TAP_TO_PLACE;
    }

    public static String getPinchToScale() {
        return PINCH_TO_SCALE;
    }

    public static String getSpinToRotate() {
        return SPIN_TO_ROTATE;
    }

    public static String getPressToDrag() {
        return PRESS_TO_DRAG;
    }

    /**
     * Package-private and null until setType is called; this class does not tie it to any of the
     * name constants.
     */
    String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
