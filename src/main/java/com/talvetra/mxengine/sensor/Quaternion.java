/*
 * A mutable holder for a quaternion's four components that starts at the identity rotation.
 * SensorProvider copies its current orientation into one through set.
 */
package com.talvetra.mxengine.sensor;

/** A rotation as a unit quaternion (w + xi + yj + zk). */
public class Quaternion {
    private float w = 1f;
    private float x;
    private float y;
    private float z;

    public void set(float w, float x, float y, float z) {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getW() {
        return w;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }
}
