/*
 * Callback that receives an MMCVBoxes result object.
 */
package com.welnotec;

public  interface GestureDetectInterface
{
	public void setMMCVBox(MMCVBoxes boxes);
}
