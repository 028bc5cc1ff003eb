/*
 * Wraps a native segmenter: the constructor creates a handle, LoadModel must succeed before
 * Segment returns anything, and Release discards both the handle and the loaded state.
 */
package com.welnotec;

public class MMSegmentation
{
	static
	{
		try
		{
		    System.loadLibrary("gnustl_shared");
            System.loadLibrary("yuvutils");
            System.loadLibrary("mmcv");
            System.loadLibrary("segment");
		}
		catch (Exception | Error e)
		{
			e.printStackTrace();
		}
	}

	public MMSegmentation()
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
			// Cleared with the handle, so after Create a model must be loaded again.
			inited = false;
		}
	}
	
	public synchronized boolean LoadModel(byte[] model_buf)
	{
		// Loads only once per handle; later calls return the stored true without reading
		// model_buf.
		if (mOBJPtr != 0 && !inited)
		{
			inited = nativeLoadModel(mOBJPtr, model_buf);
		}
		
		return inited;
	}

	public synchronized byte[] Segment(MMCVFrame frame, byte[] ret_buf)
	{
		if (mOBJPtr != 0 && inited)
		{
			// This overload always passes reset as false.
			return nativeSegment(mOBJPtr, frame, ret_buf, false);
		}
		else
		{
			// Null when there is no handle or no model loaded.
			return null;
		}
	}

	public synchronized byte[] Segment(MMCVFrame frame, byte[] ret_buf, boolean reset)
	{
		if (mOBJPtr != 0 && inited)
		{
			return nativeSegment(mOBJPtr, frame, ret_buf, reset);
		}
		else
		{
			return null;
		}
	}

	public synchronized void Reset()
	{
		// Needs only a handle, not a loaded model.
		if (mOBJPtr != 0)
			nativeReset(mOBJPtr);
	}

	// c++接口映射
	private native static long nativeCreate();
    private native static void nativeRelease(long obj);
    private native static void nativeReset(long obj);
    private native static boolean nativeLoadModel(long obj,byte[] model_buf);

	private native static byte[] nativeSegment(long obj, MMCVFrame frame, byte[] ret_buf, boolean reset);
	
	private long mOBJPtr = 0;
	private boolean inited = false;
}
