/*
 * Owns one native cover-picker object through a handle; every method is synchronized, so create,
 * release and scoring never overlap.
 */
package com.welnotec;

public class MMCoverPicker
{
	static
	{
		try
		{
		    System.loadLibrary("gnustl_shared");
            System.loadLibrary("yuvutils");
            System.loadLibrary("mmcv");
            System.loadLibrary("videoprocess");
            System.loadLibrary("coverpicker");
		}
		catch (Exception | Error e)
		{
			e.printStackTrace();
		}
	}

	public MMCoverPicker()
	{
		Create();
	}
	
	public synchronized void Create()
	{
		// Releasing first means a repeated Create frees the previous native object before making a
		// new one.
		Release();
		mOBJPtr = nativeCreate();
	}

	public synchronized void Release()
	{
		if (mOBJPtr != 0)
		{
			nativeRelease(mOBJPtr);
			mOBJPtr = 0;
		}
	}
	
	public synchronized float GetCoverIndex(MMCVFrame frame)
	{
		float score = 0.f;
		// After Release the handle is 0 and the score stays 0 without a native call.
		if (mOBJPtr != 0)
		{
			score = nativeGetCoverIndex(mOBJPtr, frame);
		}

		return score;
	}

	// c++接口映射
	private native long nativeCreate();
    private native void nativeRelease(long obj);
	private native float nativeGetCoverIndex(long obj, MMCVFrame frame);

	private long mOBJPtr = 0;
}
