/*
 * Callback that receives an MMCVInfo result object.
 */
package com.welnotec;

public  interface FaceDetectInterface
{
	public void setMMCVInfo(MMCVInfo info);
}
