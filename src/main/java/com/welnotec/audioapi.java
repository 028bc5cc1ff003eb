/*
 * Thin wrapper over static native audio-prediction calls.
 */
package com.welnotec;

public class audioapi {

    /**
     * The natives take no handle, so instances hold no per-object native state on the Java side.
     */
    public audioapi(String model_path,int sample_rate)
    {
        nativeCreate(model_path,sample_rate);
    }

    public int[] Predice(byte[] audio_data)
    {
        // Passes the full array length; a null audio_data throws before the native call.
        return nativePredict(audio_data,audio_data.length);
    }

    public void Destory()
    {
        nativeDestroy();
    }

    private static native void nativeCreate(String model_path,int sample_rate);
    private static native void nativeDestroy();

    private static native int[] nativePredict(byte[] audio_data,int length);
}
