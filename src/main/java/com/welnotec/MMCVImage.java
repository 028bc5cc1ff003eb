/*
 * Serializable image holder with pixel bytes and width, height, widthStep, channels, type and
 * index fields; clear drops only the data.
 */
package com.welnotec;

import java.io.Serializable;

public class MMCVImage implements Serializable
{
	public byte data[] = null;
	public int width = 0;
	public int height = 0;
	public int widthStep = 0;
	public int channels = 0;
	public int type = 0;
	public int index = 0;

	public void clear(){
		data = null;
	}
}
