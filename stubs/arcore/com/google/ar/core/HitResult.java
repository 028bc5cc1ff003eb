// Stand-in for the ARCore developer preview's HitResult (not served at that version): where a ray from the screen met the world.
package com.google.ar.core;

public class HitResult {
    private final Pose hitPose;

    HitResult(Pose hitPose) {
        this.hitPose = hitPose;
    }

    public Pose getHitPose() {
        return hitPose;
    }
}
