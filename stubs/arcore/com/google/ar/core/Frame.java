// Stand-in for the ARCore developer preview's Frame (not served at that version): the camera pose and hit tests against the session's floor.
package com.google.ar.core;

import com.google.ar.core.exceptions.NotTrackingException;

import java.util.ArrayList;
import java.util.List;

public class Frame {

    public enum TrackingState {
        TRACKING, NOT_TRACKING
    }

    private final Session session;
    private final TrackingState trackingState;

    Frame(Session session, TrackingState trackingState) {
        this.session = session;
        this.trackingState = trackingState;
    }

    public TrackingState getTrackingState() {
        return trackingState;
    }

    /**
     * The camera pose: at the world origin, tilted down towards the floor.
     */
    public Pose getPose() {
        return Session.CAMERA_POSE;
    }

    /**
     * The inverse of the camera pose.
     */
    public void getViewMatrix(float[] dest, int offset) {
        Session.VIEW_POSE.toMatrix(dest, offset);
    }

    /**
     * Casts the ray through screen pixel (x, y) and returns the floor hit, if the ray meets the
     * floor inside its extent.
     */
    public List<HitResult> hitTest(float x, float y) throws NotTrackingException {
        if (trackingState != TrackingState.TRACKING) {
            throw new NotTrackingException("not tracking");
        }
        List<HitResult> hits = new ArrayList<>();
        float[] dir = session.rayDirection(x, y);
        Plane floor = session.getFloor();
        float floorY = floor.getCenterPose().ty();
        if (dir[1] < 0) {
            float t = floorY / dir[1];
            float hx = dir[0] * t;
            float hz = dir[2] * t;
            if (floor.contains(hx, hz)) {
                hits.add(new PlaneHitResult(new Pose(new float[]{hx, floorY, hz}, new float[]{0f, 0f, 0f, 1f}), floor, true));
            }
        }
        return hits;
    }
}
