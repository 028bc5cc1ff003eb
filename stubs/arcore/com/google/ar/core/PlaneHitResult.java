// Stand-in for the ARCore developer preview's PlaneHitResult (not served at that version): a hit on a tracked plane.
package com.google.ar.core;

public class PlaneHitResult extends HitResult {
    private final Plane plane;
    private final boolean inPolygon;

    PlaneHitResult(Pose hitPose, Plane plane, boolean inPolygon) {
        super(hitPose);
        this.plane = plane;
        this.inPolygon = inPolygon;
    }

    public Plane getPlane() {
        return plane;
    }

    public boolean isHitInPolygon() {
        return inPolygon;
    }
}
