/*
 * Wraps a native object that loads a model and analyzes MMCVFrame images. Results are written into
 * one static MMCVInfo that every instance shares. The static block loads five shared libraries,
 * prints any failure, and then creates that shared result object. The native detect and process
 * calls lock on the class as well as the instance, so calls from different instances never write
 * the shared result at the same time.
 */
package com.welnotec;

public class FaceRig{
    /**
     * Overwritten by each DetectMeanFace or Proc call on any instance, so read it before the next
     * call.
     */
    public static MMCVInfo ret_value;
    static{
        try {
            System.loadLibrary ("gnustl_shared");
            System.loadLibrary ("yuvutils");
            System.loadLibrary("mmcv");
            System.loadLibrary("videoprocess");
            System.loadLibrary("facerig");

        }catch(Exception e){
            e.printStackTrace();
        } catch(Error e){
            e.printStackTrace();
        }
        ret_value=new MMCVInfo();

    }

    private long mOBJPtr = 0;
    private boolean inited = false;

    public FaceRig(){
        Create();
    }

    private void Create(){
        if(mOBJPtr != 0) {
            nativeRelease(mOBJPtr);
        }
        mOBJPtr = nativeCreate();
    }
    public synchronized void Release(){
        if(mOBJPtr != 0) {
            nativeRelease(mOBJPtr);
        }
        mOBJPtr = 0;
    }

    public synchronized boolean LoadModel( byte []model_buf){
        if(mOBJPtr != 0){
            if (!inited)
                inited = nativeLoadModel(mOBJPtr, model_buf);
        }
        return inited;
    }

    public synchronized int DetectMeanFace(MMCVFrame frame){
        // -100 is returned when no native object exists, for example after Release.
        int ret_val = -100;
        if(mOBJPtr != 0){
            synchronized (FaceRig.class) {
                ret_val = nativeDetectMeanFace(mOBJPtr,frame,ret_value);
            }
        }
        return ret_val;
    }

    public synchronized int Proc(MMCVFrame frame){
        int ret_val =-100;
        if(mOBJPtr != 0){
            synchronized (FaceRig.class) {
                ret_val = nativeProc(mOBJPtr,frame,ret_value);
            }
        }
        return ret_val;
    }

    private static native long nativeCreate();
    private static native void nativeRelease(long ObjPtr);
    private static native boolean nativeLoadModel(long ObjPtr, byte []model_buf);
    private static native int nativeDetectMeanFace(long ObjPtr, MMCVFrame frame,MMCVInfo ret_value);
    private static native int nativeProc(long ObjPtr, MMCVFrame frame, MMCVInfo ret_value);


}
