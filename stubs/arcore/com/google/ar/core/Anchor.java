// Stand-in for the ARCore developer preview's Anchor (not served at that version): a fixed pose the session keeps.
package com.google.ar.core;

public class Anchor {
    private final Pose pose;

    Anchor(Pose pose) {
        this.pose = pose;
    }

    public Pose getPose() {
        return pose;
    }
}
