package com.dorviria.mcamera.mask;

import com.google.ar.core.Anchor;
import com.google.ar.core.Plane;
import com.google.ar.core.Pose;

/**
 * An anchor placed on a plane: its pose keeps the anchor's position and rotation, with the height
 * taken from the plane, so a model set on it stands on the plane.
 */
public class PlaneAttachment {
    private final Plane plane;
    private final Anchor anchor;

    public PlaneAttachment(Plane plane, Anchor anchor) {
        this.plane = plane;
        this.anchor = anchor;
    }

    public Plane getPlane() {
        return plane;
    }

    public Anchor getAnchor() {
        return anchor;
    }

    public Pose getPose() {
        Pose pose = anchor.getPose();
        float[] translation = new float[3];
        float[] rotation = new float[4];
        pose.getTranslation(translation, 0);
        pose.getRotationQuaternion(rotation, 0);
        translation[1] = plane.getCenterPose().ty();
        return new Pose(translation, rotation);
    }
}
