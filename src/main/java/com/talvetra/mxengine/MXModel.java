/*
 * Wraps a native model handle and forwards animation control, position, transform, scale and face
 * parameters to native code. Most methods return early unless index is non-negative and nativePtr
 * is nonzero; the two taking a sceneIndex check that argument instead of the field, and
 * updateFaceStateParams checks nothing. Animation modes cross to native code as MXAnimMode
 * ordinals.
 */
package com.talvetra.mxengine;

public class MXModel {

    protected int index = -1;
    protected long nativePtr = 0;

    private static native void nativeSetDefaultAnimationByIndex(long nativePtr, int index);
    private static native void nativeSetAnimationMode(long nativePtr, int mode);
    private static native void nativePlaySpecificAnimation(long nativePtr, int index, int mode);
    private static native void nativePlayCurrentAnimation(long nativePtr);
    private static native void nativePlayLoopAnimation(long nativePtr);
    private static native void nativePlayNextAnimation(long nativePtr);
    private static native void nativePlayAnimationByIndex(long nativePtr, int index);
    private static native float[] nativeGetAbsolutionPosition(long nativePtr);
    private static native void nativeSetAbsolutePosition(long nativePtr, float x, float y, float z);
    private static native void nativeSetAbsolutionMatrix(long nativePtr, float matrix[]);
    private static native void nativeSetAutoSizeFit(long nativePtr, float adjust);
    private static native void nativeSetScaleSize(long nativePtr, float size);
    private static native void nativeUpdateFaceStateParams(long nativePtr, String[] animationKeys, float[] params, float[] position);


    /**
     * The parameter index shadows the field, so the guard tests the argument: a negative argument
     * is skipped whatever the field holds.
     */
    public void setDefaultAnimationByIndex(int index) {
        if (index < 0 || nativePtr == 0) {
            return;
        }

        nativeSetDefaultAnimationByIndex(nativePtr, index);
    }

    /**
     * Sends the ordinal, for example Loop as 1 and PingPong as 2; a null mode throws
     * NullPointerException at ordinal().
     */
    public void setAnimationMode(MXAnimation.MXAnimMode animMode) {
        if (index < 0 || nativePtr == 0) {
            return;
        }

        nativeSetAnimationMode(nativePtr, animMode.ordinal());
    }


    /**
     * Checks sceneIndex rather than the field index; the mode also goes as its ordinal.
     */
    public void playSpecificAnimation(int sceneIndex, MXAnimation.MXAnimMode mode) {
        if (sceneIndex < 0 || nativePtr == 0) {
            return;
        }

        nativePlaySpecificAnimation(nativePtr, sceneIndex, mode.ordinal());
    }


    /**
     * These play methods forward only the handle; which animation plays is decided by native code.
     */
    public void playCurrentAnimation() {
        if (index < 0 || nativePtr == 0) {
            return;
        }

        nativePlayCurrentAnimation(nativePtr);
    }


    public void playLoopAnimation() {
        if (index < 0 || nativePtr == 0) {
            return;
        }

        nativePlayLoopAnimation(nativePtr);
    }


    public void playNextAnimation() {
        if (index < 0 || nativePtr == 0) {
            return;
        }

        nativePlayNextAnimation(nativePtr);
    }


    /**
     * Like playSpecificAnimation, validates the argument rather than the field.
     */
    public void playAnimationByIndex(int sceneIndex) {
        if (sceneIndex < 0 || nativePtr == 0) {
            return;
        }

        nativePlayAnimationByIndex(nativePtr, sceneIndex);
    }


    public void setAbsolutePosition(float x, float y, float z) {
        if (index < 0 || nativePtr == 0) {
            return;
        }

        nativeSetAbsolutePosition(nativePtr, x, y, z);
    }


    /**
     * Uses a fixed adjust value of 0.9.
     */
    public void autoSizeFit() {
        if (index < 0 || nativePtr == 0) {
            return;
        }

        nativeSetAutoSizeFit(nativePtr, 0.9f);
    }


    public void autoSizeFit(float adjust) {
        if (index < 0 || nativePtr == 0) {
            return;
        }

        nativeSetAutoSizeFit(nativePtr, adjust);
    }

    /**
     * No guard, so this reaches native code even while nativePtr is 0.
     */
    public void updateFaceStateParams(String[] animationKeys, float[] params, float position[]) {
        nativeUpdateFaceStateParams(nativePtr, animationKeys, params, position);
    }

    public void setScaleSize(float size) {
        if (index < 0 || nativePtr == 0) {
            return;
        }

        nativeSetScaleSize(nativePtr, size);
    }

    /**
     * Returns null while unbound, so callers must handle null.
     */
    public float[] getAbsolutionPosition() {
        if (index < 0 || nativePtr == 0) {
            return null;
        }

       return nativeGetAbsolutionPosition(nativePtr);
    }

    /**
     * An empty matrix is ignored; a null matrix throws NullPointerException at the length check.
     */
    public void setAbsolutionMatrix(float[] matrix) {
        if (index < 0 || nativePtr == 0 || matrix.length <= 0) {
            return;
        }

        nativeSetAbsolutionMatrix(nativePtr, matrix);
    }
}
