// Stand-in for the ARCore developer preview's Plane (not served at that version): a horizontal rectangle around its centre pose.
package com.google.ar.core;

public class Plane {
    private final Pose centerPose;
    private final float extentX;
    private final float extentZ;

    Plane(Pose centerPose, float extentX, float extentZ) {
        this.centerPose = centerPose;
        this.extentX = extentX;
        this.extentZ = extentZ;
    }

    public Pose getCenterPose() {
        return centerPose;
    }

    boolean contains(float x, float z) {
        return Math.abs(x - centerPose.tx()) <= extentX / 2 && Math.abs(z - centerPose.tz()) <= extentZ / 2;
    }
}
