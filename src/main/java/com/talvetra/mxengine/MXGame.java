/*
 * Forwards camera orientation, field of view, lighting and render mode to static native methods,
 * and lazily creates one MXCamera. MXDirector creates a new MXGame on each start and sends it
 * sensor quaternions through rotateCameraByRHandedCoordQuat.
 */
package com.talvetra.mxengine;

public class MXGame {
	MXCamera camera = null;

	MXGame()
	{

	}

	private native static void nativeSensorQuatUpdate(float w, float x, float y, float z, boolean clockwise);
	/**
	 * Passes the quaternion and the clockwise flag to native code unchanged.
	 */
	public void rotateCameraByRHandedCoordQuat(float w, float x, float y, float z,boolean clockwise){
		nativeSensorQuatUpdate(w,x,y,z,clockwise);
	}
    public void updateCameraWithFov(float fov) {
		nativeUpdateCameraWithFov(fov);
    }
    public void updateCameraWithProjectionMat(float []projectionMat) {

	}
	private native static void nativeUpdateCameraWithFov(float fov);

    /**
     * Both arrays go to native code as given; no length or null check is made here.
     */
    public void updateDirLightConfig(float[] lightDir, float[] lightColor ) {
    	nativeUpdateDirLightConfig(lightDir, lightColor);
	}
    private native static void nativeUpdateDirLightConfig(float[] lightDir, float[] lightColor);
    
    public void updateEnvLightConfig(float[] envLight1Color, float[] envLight2Color ) {
    	nativeUpdateEnvLightConfig(envLight1Color, envLight2Color);
	}
    private native static void nativeUpdateEnvLightConfig(float[] env1_light_color, float[] env2_light_color);

	public void setRenderMode(int mode) {
		nativeSetRenderMode(mode);
	}
	private native static void nativeSetRenderMode(int mode);

	/**
	 * Created on the first call and reused, so repeated calls on this game return the same camera.
	 */
	public MXCamera getCamera(){
		if(camera==null){
			camera=new MXCamera();
		}
		return camera;
	}

}
