/*
 * Forwards camera rotation deltas, moves, position vectors, field of view and matrices to static
 * native methods. The class keeps no state and passes no handle, so a call reaches native code the
 * same way from any instance.
 */
package com.talvetra.mxengine;

public class MXCamera
{
	/**
	 * Package-private; MXGame.getCamera creates one and caches it.
	 */
	MXCamera()
	{

	}

	/**
	 * Returns the native boolean unchanged, as do pitchDelta and moveDelta.
	 */
	public boolean degDelta(float vDelta) {
		return nativeDegDelta(vDelta);
	}

	public boolean pitchDelta(float vDelta)
	{
		return nativePitchDelta(vDelta);
	}

	public boolean moveDelta(float x,float y,float z)
	{
		return nativeMoveDelta(x,y,z);
	}

	public void setCameraPos(float eye[], float center[], float up[]){
		nativeSetCameraPos(eye, center, up);
	}

	public void setCameraFov(float angle) {
		nativeSetCameraFov(angle);
	}

	public void SetCameraViewAndProjectMatrix(float[][] jModelViewMatrix, float[][] jProjectionMatrix) {
		nativeSetCameraViewAndProjectMatrix(jModelViewMatrix, jProjectionMatrix);
	}

	private static native boolean nativeDegDelta(float v);
	private static native boolean nativePitchDelta(float v);
	private static native boolean nativeMoveDelta(float x,float y,float z);
	private static native void nativeSetCameraPos(float eye[], float center[], float up[]);
	private static native void nativeSetCameraFov(float angle);
	private static native void nativeSetCameraViewAndProjectMatrix(float[][] jModelViewMatrix, float[][] jProjectionMatrix);
}
