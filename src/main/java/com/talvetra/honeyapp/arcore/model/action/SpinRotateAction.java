/*
 * Spin-to-rotate action whose axis field selects rotation axes through the bit values 1, 2 and 4.
 */
package com.talvetra.honeyapp.arcore.model.action;

public class SpinRotateAction extends Action {
    /**
     * The values are distinct bits, so X and Y together would be 3.
     */
    public static final int AXIS_MASK_X = 1;
    public static final int AXIS_MASK_Y = 2;
    public static final int AXIS_MASK_Z = 4;
    int axis;

    public int getAxis() {
        return axis;
    }

    public void setAxis(int axis) {
        this.axis = axis;
    }
}
