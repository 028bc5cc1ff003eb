/*
 * Declares native pitch-shift entry points; the library loads when the class initializes.
 */
package com.welnotec;

public class PitchShift {

    static {
        // Unlike the other wrappers, a load failure here is not caught.
        System.loadLibrary("MOMOPitchShift");
    }

	public static native void nativeInit(Ctrl_Params_Tune params);
	public static native void nativeProcess(byte[] data_near,int len,Ctrl_Params_Tune params,byte[] result,int[] length);
    public static final native String nativegetVersion();
}
