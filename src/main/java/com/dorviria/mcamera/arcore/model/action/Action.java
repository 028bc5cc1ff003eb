/*
 * Describes one interaction rule for an AR model: type holds one of the string constants declared
 * here, and the other fields carry that rule's parameters.
 */
package com.dorviria.mcamera.arcore.model.action;

public class Action {
    public static final String DEFAULT_PLACE = "DefaultPlace";
    public static final String TAP_TO_PLACE = "TapToPlace";
    public static final String PINCH_TO_SCALE = "PinchToScale";
    public static final  String ROTATE_TO_SPIN = "RotateToSpin";
    public static final  String PRESS_TO_DRAG = "PressToDrag";
    /**
     * Compared against the constants above; fields that are never set stay null or zero.
     */
    String type;
    int faceDirection;
    float maximumScale;
    float minimumScale;
    float axis;

    /**
     * Each static getter returns its matching constant unchanged, so callers can use either form.
     */
    public static String getTapToPlace(){
        return TAP_TO_PLACE;
    }
    public static String getPinchToScale(){
        return PINCH_TO_SCALE;
    }
    public static String getRotateToSpin(){
        return ROTATE_TO_SPIN;
    }
    public static String getPressToDrag(){
        return PRESS_TO_DRAG;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getFaceDirection() {
        return faceDirection;
    }

    public void setFaceDirection(int faceDirection) {
        this.faceDirection = faceDirection;
    }

    public float getMaximumScale() {
        return maximumScale;
    }

    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }

    public float getMinimumScale() {
        return minimumScale;
    }

    public void setMinimumScale(float minimumScale) {
        this.minimumScale = minimumScale;
    }

    public float getAxis() {
        return axis;
    }

    public void setAxis(float axis) {
        this.axis = axis;
    }
}
