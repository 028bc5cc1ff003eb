/*
 * Placement setting whose case is one of the three constants below.
 */
package com.dorviria.mcamera.arcore.model.common;

import com.google.gson.annotations.SerializedName;

public class Base {
    public static final String ON_PLANE = "onPlane";
    public static final String ON_POINT = "onPoint";
    public static final String ON_TAP = "onTap";
    /**
     * The JSON key "case" is a Java keyword, so the field needs a different name.
     */
    @SerializedName("case")
    String actionCase;
    @SerializedName("androidValue")
    float value=1;

    public String getActionCase() {
        return actionCase;
    }

    public void setActionCase(String actionCase) {
        this.actionCase = actionCase;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
