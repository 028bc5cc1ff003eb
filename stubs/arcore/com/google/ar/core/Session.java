// Stand-in for the ARCore developer preview's Session (not served at that version): like a phone held over a floor, it tracks one horizontal plane in front of the camera once resumed.
package com.google.ar.core;

import android.app.Activity;
import android.opengl.Matrix;

import com.google.ar.core.exceptions.CameraException;
import com.google.ar.core.exceptions.NotTrackingException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Session {
    /** Vertical field of view of the camera, in degrees. */
    static final float FOV_Y = 60f;
    /** The phone is held 1.4 m above the floor at the world origin, tilted 45 degrees down. */
    static final float PITCH = -45f;
    static final Pose CAMERA_POSE = new Pose(new float[]{0f, 0f, 0f},
            new float[]{(float) Math.sin(Math.toRadians(PITCH / 2)), 0f, 0f, (float) Math.cos(Math.toRadians(PITCH / 2))});
    static final Pose VIEW_POSE = new Pose(new float[]{0f, 0f, 0f},
            new float[]{-(float) Math.sin(Math.toRadians(PITCH / 2)), 0f, 0f, (float) Math.cos(Math.toRadians(PITCH / 2))});

    /** The floor, 3 m by 3 m, centred where the middle of the screen looks at it. */
    private final Plane floor = new Plane(new Pose(new float[]{0f, -1.4f, -1.4f}, new float[]{0f, 0f, 0f, 1f}), 3f, 3f);
    private final List<Anchor> anchors = new ArrayList<>();
    private boolean resumed;
    private boolean tracked;
    private long nextFrameMs;
    private float viewWidth = 1f;
    private float viewHeight = 1f;

    public Session(Activity activity) {
    }

    public boolean isSupported(Config config) {
        return config != null;
    }

    public void resume(Config config) {
        resumed = true;
    }

    public void pause() {
        resumed = false;
    }

    public void setDisplayGeometry(float width, float height) {
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * The next camera frame: waits for the camera's next image (30 a second); the floor is
     * tracked from the first frame after resume on.
     */
    public Frame update() throws CameraException {
        if (!resumed) {
            throw new CameraException("session not resumed");
        }
        long now = System.nanoTime() / 1000000;
        if (now < nextFrameMs) {
            try {
                Thread.sleep(nextFrameMs - now);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        nextFrameMs = Math.max(now, nextFrameMs) + 1000 / 30;
        tracked = true;
        return new Frame(this, Frame.TrackingState.TRACKING);
    }

    public Collection<Plane> getAllPlanes() {
        return tracked ? Collections.singletonList(floor) : Collections.<Plane>emptyList();
    }

    public Anchor addAnchor(Pose pose) throws NotTrackingException {
        if (!resumed || !tracked) {
            throw new NotTrackingException("not tracking");
        }
        Anchor anchor = new Anchor(pose);
        anchors.add(anchor);
        return anchor;
    }

    public void removeAnchors(Collection<Anchor> remove) {
        anchors.removeAll(remove);
    }

    public void getProjectionMatrix(float[] dest, int offset, float near, float far) {
        Matrix.perspectiveM(dest, offset, FOV_Y, viewWidth / viewHeight, near, far);
    }

    Plane getFloor() {
        return floor;
    }

    /**
     * Direction, in world space, of the ray from the camera through screen pixel (x, y).
     */
    float[] rayDirection(float x, float y) {
        float tan = (float) Math.tan(Math.toRadians(FOV_Y / 2));
        float cx = (2 * x / viewWidth - 1) * tan * viewWidth / viewHeight;
        float cy = (1 - 2 * y / viewHeight) * tan;
        float cz = -1f;
        double pitch = Math.toRadians(PITCH);
        return new float[]{cx,
                (float) (cy * Math.cos(pitch) - cz * Math.sin(pitch)),
                (float) (cy * Math.sin(pitch) + cz * Math.cos(pitch))};
    }
}
