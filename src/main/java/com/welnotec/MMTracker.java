/*
 * Wraps a native tracker held by a handle: the constructor creates it from the public config
 * fields, then ReInit and Update pass a frame and rect to it under the object lock.
 */
package com.welnotec;

public class MMTracker
{
	static
	{
		try
		{
		    System.loadLibrary("gnustl_shared");
            System.loadLibrary("yuvutils");
            System.loadLibrary("mmcv");
            System.loadLibrary("tracker");
		}
		catch (Exception | Error e)
		{
			e.printStackTrace();
		}
	}

	public MMTracker()
    {
        Create();
    }
	
	public synchronized void Create()
    {
		Release();
		// Release has just zeroed mOBJ, so nativeCreate always receives 0. The config fields are
		// read only here, so changes after construction take effect only on the next Create.
		mOBJ = nativeCreate(mOBJ, num_orientation, n, N, enable_detect_scale, enable_detect_loss, update_model);
	}

	public synchronized void Release()
    {
		if (mOBJ != 0)
        {
			nativeRelease(mOBJ);
			mOBJ = 0;
		}
	}
	
	public synchronized int ReInit(MMCVFrame frame, MMCVRect rect)
	{
		if (mOBJ != 0)
		{
			return nativeReInit(mOBJ, frame, rect);
		}
		else
		{
			// -1 means no native object exists, for example after Release.
			return -1;
		}
	}

	/**
	 *
	 * @param frame	current frame
	 * @param rect	rect.coords =[x,y,w,h]
	 * @return		-1 if the tracker is not created, otherwise the native result
	 */
	public synchronized int Update(MMCVFrame frame, MMCVRect rect)
	{
		if (mOBJ != 0)
		{
			return nativeUpdate(mOBJ, frame, rect);
		}
		else
		{
			return -1;
		}
	}

	// c++接口映射
    private native long nativeCreate(long obj,
    									int num_orientation,
    									int n,
    									int N,
    									boolean enable_detect_scale,
    									boolean enable_detect_loss,
    									boolean update_model);

    private native void nativeRelease(long obj);
	private static native  int nativeReInit(long obj, MMCVFrame frame, MMCVRect rect);
	private static native  int nativeUpdate(long obj, MMCVFrame frame, MMCVRect rect);
	
	private long mOBJ = 0;
	// 参数配置
	public int 				num_orientation 		= 5;
	public int 				n 						= 3;
	public int 				N 						= 10;
	public boolean 			enable_detect_scale 	= true;
	public boolean 			enable_detect_loss 		= false;
	public boolean 			update_model 			= true;
}
