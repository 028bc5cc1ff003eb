/*
 * Placement rule read by Gson: a case name from the JSON key "case" and a float from
 * "androidValue".
 */
package com.talvetra.honeyapp.arcore.model.common;

import com.google.gson.annotations.SerializedName;

public class Base {
    public static final String ON_PLANE = "onPlane";
    public static final String ON_POINT = "onPoint";
    public static final String ON_TAP = "onTap";

    @SerializedName("case")
    String actionCase;
    @SerializedName("androidValue")
    float value = 1f;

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
