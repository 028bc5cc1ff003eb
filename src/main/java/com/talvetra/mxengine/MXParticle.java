/*
 * Wraps a native particle handle for setting or reading its absolute position and for setting its
 * transform matrix. Each method returns without effect, or null for the getter, unless index is
 * non-negative and nativePtr is nonzero.
 */
package com.talvetra.mxengine;

public class MXParticle {
    protected int index = -1;
    protected long nativePtr = 0;

    private static native void nativeSetAbsolutePosition(long nativePtr, float x, float y, float z);
    private static native float[] nativeGetAbsolutePosition(long nativePtr);
    private static native void nativeSetAbsolutionMatrix(long nativePtr, float matrix[]);

    public void setAbsolutePosition(float x, float y, float z) {
        if (index < 0 || nativePtr == 0) {
            return;
        }

        nativeSetAbsolutePosition(nativePtr, x, y, z);
    }

    /**
     * Returns null while unbound, so callers must handle null.
     */
    public float[] getAbsolutePosition() {
        if (index < 0 || nativePtr == 0) {
            return null;
        }

        return nativeGetAbsolutePosition(nativePtr);
    }

    /**
     * No length check here; the array goes to native code as given.
     */
    public void setAbsolutionMatrix(float[] matrix) {
        if (index < 0 || nativePtr == 0) {
            return;
        }

        nativeSetAbsolutionMatrix(nativePtr, matrix);
    }
}
