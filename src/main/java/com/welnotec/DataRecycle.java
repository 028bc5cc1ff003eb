/*
 * Holds a handle to a native object that, once given a model, processes an MMCVFrame into a
 * DataRecycledInfo. The static block loads five shared libraries in a fixed order and only prints
 * any failure. Call order is: constructor, LoadModel, any number of Proc calls, then Release.
 * Every public method synchronizes on the instance.
 */
package com.welnotec;

public class DataRecycle {

    static {
        try {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("yuvutils");
            System.loadLibrary("mmcv");
            System.loadLibrary("videoprocess");
            System.loadLibrary("datarecycle");

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private long mOBJPtr = 0;
    private boolean inited = false;

    public DataRecycle() {
        Create();
    }

    private void Create() {
        if (mOBJPtr != 0) {
            nativeRelease(mOBJPtr);
        }
        mOBJPtr = nativeCreate();
    }

    public synchronized void Release() {
        if (mOBJPtr != 0) {
            nativeRelease(mOBJPtr);
        }
        mOBJPtr = 0;
        inited = false;
    }

    public synchronized boolean LoadModel(byte[] model_buf) {
        if (mOBJPtr != 0) {
            // Once a load has succeeded, later calls return true without passing the new buffer to
            // native code.
            if (!inited)
                inited = nativeLoadModel(mOBJPtr, model_buf);
        }
        return inited;
    }

    public synchronized boolean Proc(MMCVFrame frame, DataRecycledInfo ret) {
        boolean ret_val = false;
        // Returns false without calling native code until a model has loaded.
        if (inited)
            ret_val = nativeProc(mOBJPtr, frame, ret);
        return ret_val;
    }

    private static native long nativeCreate();

    private static native void nativeRelease(long ObjPtr);

    private static native boolean nativeLoadModel(long ObjPtr, byte[] model_buf);

    private static native boolean nativeProc(long ObjPtr, MMCVFrame frame, DataRecycledInfo ret);
}
