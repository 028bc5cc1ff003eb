/*
 * Wraps a native brush handle and forwards path points, named parameters and distances to static
 * native methods. Each public method returns without effect unless index is non-negative and
 * nativePtr is nonzero; with the defaults -1 and 0, every call is ignored.
 */
package com.talvetra.mxengine;

public class MXBrush {

    /**
     * Both fields keep these defaults unless code in this package or a subclass sets them.
     */
    protected int index = -1;
    protected long nativePtr = 0;

    private static native void nativeAddPathPoint(long nativePtr, float x, float y, float z);

    private static native void nativeSetParameterByName(long nativePtr, String name, float keyValue);

    private static native void nativeSetTexcoordLoopDistance(long nativePtr, float fLen);

    private static native void nativeSetPathPointMinDistance(long nativePtr, float fLen);

    public void addPathPoint(float x, float y, float z) {
        if (index < 0 || nativePtr == 0) {
            return;
        }

        nativeAddPathPoint(nativePtr, x,y,z);
    }

    public void SetParameterByName(String parameter, float keyValue) {
        if (index < 0 || nativePtr == 0) {
            return;
        }

        nativeSetParameterByName(nativePtr, parameter, keyValue);
    }

    public void SetPathPointMinDistance(float fDistance) {
        if (index < 0 || nativePtr == 0) {
            return;
        }

        nativeSetPathPointMinDistance(nativePtr, fDistance);
    }

    /**
     * Public overload sharing the native method's name; the two-argument call inside resolves to
     * the static native one.
     */
    public void nativeSetTexcoordLoopDistance(float fLen) {
        if (index < 0 || nativePtr == 0) {
            return;
        }

        nativeSetTexcoordLoopDistance(nativePtr, fLen);
    }
}
