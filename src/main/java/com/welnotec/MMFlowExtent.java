/*
 * Wraps a native flow-extent calculator held by a handle; synchronized methods keep Create,
 * Release and Calc from running at once.
 */
package com.welnotec;

public class MMFlowExtent
{
	/**
	 * 0 means no native object; Release resets it so Calc can detect that.
	 */
	private long mOBJPtr = 0;

	static
	{
		try
		{
		    System.loadLibrary("gnustl_shared");
            System.loadLibrary("yuvutils");
            System.loadLibrary("mmcv");
            System.loadLibrary("flowextent");
		}
		catch (Exception | Error e)
		{
			e.printStackTrace();
		}
	}

	public MMFlowExtent()
	{
		Create();
	}
	
	public synchronized void Create()
	{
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
	
	public synchronized float[] Calc(MMCVFrame frame)
	{
		if (mOBJPtr != 0)
		{
			return nativeCalc(mOBJPtr, frame);
		}
		else
		{
			// Null signals no native object, so callers must check before reading the array.
			return null;
		}
	}

	// c++接口映射
	private native long nativeCreate();
    private native void nativeRelease(long obj);

	private native float[] nativeCalc(long obj, MMCVFrame frame);

}
