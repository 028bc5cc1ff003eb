/*
 * Keeps the orientation as a (w, x, y, z) array under the instance lock. A rotation-vector event
 * overwrites the array. A gyroscope event multiplies in the small rotation that occurred since the
 * previous gyroscope event. getQuaternion copies the current value out.
 */
package com.talvetra.mxengine.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * The device's orientation from its sensors: the rotation vector when there is one, else the
 * gyroscope's rates integrated over time.
 */
public class SensorProvider {
    private final SensorManager sensorManager;
    private final float[] quaternion = {1f, 0f, 0f, 0f};
    private long lastGyroTimestamp;

    public SensorProvider(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
    }

    public synchronized void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getQuaternionFromVector(quaternion, event.values);
        } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // The first gyroscope event only records its timestamp, because there is no interval
            // yet.
            if (lastGyroTimestamp != 0) {
                // Event timestamps are in nanoseconds. For example, events 20,000,000 ns apart
                // give dt = 0.02 s.
                float dt = (event.timestamp - lastGyroTimestamp) * 1e-9f;
                integrate(event.values[0], event.values[1], event.values[2], dt);
            }
            lastGyroTimestamp = event.timestamp;
        }
    }

    private void integrate(float wx, float wy, float wz, float dt) {
        float magnitude = (float) Math.sqrt(wx * wx + wy * wy + wz * wz);
        // Skips a near-zero rate, which also avoids dividing by the magnitude below.
        if (magnitude < 1e-9f) {
            return;
        }
        // Turns the rates into a rotation of magnitude·dt about the rate axis: (cos θ/2, axis·sin
        // θ/2). For example, wz = π/2 rad/s over 1 s gives (0.707, 0, 0, 0.707).
        float half = magnitude * dt / 2f;
        float s = (float) Math.sin(half) / magnitude;
        float dw = (float) Math.cos(half);
        float dx = wx * s;
        float dy = wy * s;
        float dz = wz * s;
        float w = quaternion[0];
        float x = quaternion[1];
        float y = quaternion[2];
        float z = quaternion[3];
        // The Hamilton product of the current quaternion and the delta, which applies the delta in
        // the body frame.
        quaternion[0] = w * dw - x * dx - y * dy - z * dz;
        quaternion[1] = w * dx + x * dw + y * dz - z * dy;
        quaternion[2] = w * dy - x * dz + y * dw + z * dx;
        quaternion[3] = w * dz + x * dy - y * dx + z * dw;
    }

    public synchronized void getQuaternion(Quaternion out) {
        out.set(quaternion[0], quaternion[1], quaternion[2], quaternion[3]);
    }
}
