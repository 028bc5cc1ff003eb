package com.talvetra.mxengine;

/**
 * Coordinate helpers of the 3D engine. The engine's camera sits at the origin looking down -z with
 * a unit focal length, so a screen offset (x, y) maps to the ray through (x, y, -1).
 */
public class XEngineUtils {

    /** A right-handed 4x4 column-major matrix in left-handed form: the z axis is mirrored. */
    public static float[] nativeRightHandToLeftHand(float[] matrix) {
        float[] out = matrix.clone();
        // S * M * S with S = diag(1, 1, -1, 1): row 2 and column 2 change sign, their crossing stays.
        for (int col = 0; col < 4; col++) {
            out[col * 4 + 2] = -out[col * 4 + 2];
        }
        for (int row = 0; row < 4; row++) {
            out[2 * 4 + row] = -out[2 * 4 + row];
        }
        return out;
    }

    /** The point on the camera's image plane under a screen offset from its centre. */
    public static float[] nativeTransScreenToWorld(float x, float y) {
        return new float[]{x, y, -1f};
    }

    /** The point at distance from the camera along the ray through (x, y, z). */
    public static float[] nativeGetObjectPosition(float x, float y, float z, float distance) {
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        if (length == 0f) {
            return new float[]{0f, 0f, -distance};
        }
        float k = distance / length;
        return new float[]{x * k, y * k, z * k};
    }
}
