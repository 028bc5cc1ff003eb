/*
 * Plain holder for rate, pitch, channel count and a reserved int array.
 */
package com.welnotec;

public class Ctrl_Params_Tune
{
	public int[] nReserved;

	public int rate;
	public int pitch;

	public int nChannels;
}
