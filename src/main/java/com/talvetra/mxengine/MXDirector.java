/*
 * Singleton that drives the native engine: it loads the native libraries, tracks start and stop
 * state, and on each render call applies the pending asset path and window size, runs queued
 * Runnables, then renders a frame. Runnables queued from other threads sit in a list guarded by
 * this object's monitor and run on the thread calling render, only once a first frame exists. It
 * also registers motion sensors whose readings feed a SensorProvider, from which
 * nativeSensorQuatUpdate takes a quaternion to rotate the game camera. Intended order is init,
 * setEsPath, start, resizeWindow, then render per frame; release stops it and drops the instance.
 */
package com.talvetra.mxengine;

import android.content.Context;
import android.content.res.AssetManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.talvetra.mdlog.MDLog;
import com.talvetra.mxengine.sensor.Quaternion;
import com.talvetra.mxengine.sensor.SensorProvider;

import java.util.ArrayList;

public class MXDirector {

	static {
		// Each load swallows its failure, so a missing library shows up later as an
		// UnsatisfiedLinkError on the first native call rather than when the class loads.
		try {
			System.loadLibrary("c++_shared");
		} catch (Throwable th) {
		}
		try {
			System.loadLibrary("mdlog");
		} catch (Throwable th) {
		}

		try {
			System.loadLibrary("mxengine");
		} catch (Throwable th) {
		}
	}

	/**
	 * FIFO of work for the render thread; queueEvent, stop and both render drain loops touch it
	 * only under synchronized(this).
	 */
	private ArrayList<Runnable> mEventQueue = new ArrayList<>();
	/**
	 * Bound to the main looper so the toast in enableSensor is shown on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private String esPath;
	private AssetManager assetManager;
	protected static final String LOG_TAG = "MXENGINEJ";
	private boolean isEsInited = false;
	/**
	 * isFrameInited and isStarted are static and outlive release; stop resets both, so an instance
	 * created after release starts from false.
	 */
	private static boolean isFrameInited = false;
	private static boolean isStarted = false;
	static private MXDirector instance;
	private static Context cxt;
	private MXGame game;
	private boolean shouldResizeWindow = false;

	private int width;
	private int height;


	private SensorManager mSensorManager;
	//陀螺仪
	private Sensor sensorGrav;
	//六轴姿态仪
	private Sensor sensorRoat;
	//四元数姿态仪监听者
	private QuaternionSensorEventListener sensorEventListener;
	private static SensorProvider provider;
	//标记是否监听陀螺仪信息
	private boolean isSensorTracking ;

	private MXDirector()
	{

	}

	/**
	 * Lazily creates the singleton; after release the next call builds a fresh one with an empty
	 * queue and no es path.
	 */
	static public MXDirector getInstance() {
		if (instance == null) {
			instance = new MXDirector();
		}

		return instance;
	}


	/**
	 * Must run before setEsPath(String) and enableSensor, which both read cxt.
	 */
	public void init(Context context) {
		//此处直接存getApplicationContext()
		cxt = context.getApplicationContext();
	}

	/**
	 * Stops the engine and unregisters sensors before dropping the instance.
	 */
	static public void release() {
		if (instance != null) {
			instance.stop();
			instance.disableSensor();
            instance = null;
		}
	}

	public void setEsPath(String esPath) {
		this.esPath = esPath;
		this.assetManager = cxt.getAssets();
	}

	public void setEsPath(String esPath, AssetManager am) {
		this.esPath = esPath;
		this.assetManager = am;
	}

	public boolean isStarted() {
		return isStarted;
	}

	public boolean isFrameInited() {
		return isFrameInited;
	}

	/**
	 * Setting shouldResizeWindow makes the first render send the stored size even when
	 * resizeWindow saw no change.
	 */
	public void start() {
		MDLog.d(LOG_TAG, "start");
		isStarted = true;
		shouldResizeWindow = true;
		game = new MXGame();
	}

	public void stop() {
		MDLog.d(LOG_TAG, "stop isStarted : %b", isStarted);
		// Queued events are discarded here, not run.
		if (isStarted) {
			synchronized (this) {
				mEventQueue.clear();
			}

			nativeRelease();
            shouldResizeWindow = false;
			game = null;

			isStarted = false;
			// Clearing isEsInited and zeroing the size means the next start sends the es path
			// again and resizeWindow treats any real size as a change.
			isFrameInited = false;
			isEsInited = false;
			shouldResizeWindow = false;
			width = 0;
			height = 0;
		}
	}

	public void pause() {
		MDLog.d(LOG_TAG, "pause");
		nativePause();
	}

	public void resume() {
		MDLog.d(LOG_TAG, "resume");
		nativeResume();
	}

	public void dispatchClickEvent(float x, float y) {
		nativeDispatchClickEvent(x, y);
	}

	/**
	 * Null runnables are dropped.
	 */
	public synchronized void queueEvent(Runnable r) {
		if (r != null) {
			mEventQueue.add(r);
		}
	}

	public void render() {
		if (isStarted) {

			// The es path goes to native code once per start, on the first render after both path
			// and asset manager are set.
			if (!isEsInited && esPath != null && assetManager != null) {
				MDLog.d(LOG_TAG, "set es path");
				nativeSetEsPath(esPath, assetManager);
				isEsInited = true;
			}

			if (shouldResizeWindow) {
				MDLog.d(LOG_TAG, "resize window : %d, %d", width, height);
				nativeResizeWindow(width, height);
                shouldResizeWindow = false;
			}

			// Events wait until one frame has rendered. The lock is held only while removing one
			// item, so run() executes unlocked and may queue more events, which this same loop
			// then picks up.
			if (isFrameInited) {
				Runnable event = null;
				do {
					synchronized (this) {
						event = mEventQueue.isEmpty() ? null : mEventQueue.remove(0);
					}

					if (event != null) {
						event.run();
					}
				} while (event != null);
			}

			// Checked again because a queued event may have called stop; the first native render
			// then marks the frame ready, so draining begins on the next call.
			if (isStarted) {
				nativeRender();
				if (!isFrameInited) {
					isFrameInited = true;
				}
			}
		}
	}

	/**
	 * Same sequence as render(), but renders the scene identified by sceneId.
	 */
	public void render(String sceneId) {
		if (isStarted) {

			if (!isEsInited && esPath != null && assetManager != null) {
				MDLog.d(LOG_TAG, "set es path");
				nativeSetEsPath(esPath, assetManager);
				isEsInited = true;
			}

			if (shouldResizeWindow) {
				MDLog.d(LOG_TAG, "resize window : %d, %d", width, height);
				nativeResizeWindow(width, height);
				shouldResizeWindow = false;
			}

			if (isFrameInited) {
				Runnable event = null;
				do {
					synchronized (this) {
						event = mEventQueue.isEmpty() ? null : mEventQueue.remove(0);
					}

					if (event != null) {
						event.run();
					}
				} while (event != null);
			}

			if (isStarted) {
				nativeRenderWithId(sceneId);
				if (!isFrameInited) {
					isFrameInited = true;
				}
			}
		}
	}

	/**
	 * Only a real change flags a resize; two calls with 1080 by 1920 flag it once.
	 */
	public void resizeWindow(int width, int height) {
		if (this.width != width || this.height != height) {
			this.width = width;
			this.height = height;
			shouldResizeWindow = true;
		}
	}

	/**
	 * Wraps the pointer in a new MXScene on every call; a pointer of 0 or below yields null.
	 */
	public MXScene getCurrentScene() {
		long ptr = nativeGetCurrentScene();

		MXScene scene = null;
		if (ptr > 0) {
			scene = new MXScene();
			scene.nativePtr = ptr;
		}

		return scene;
	}

	public MXGame getCurrentGame() {
		return game;
	}

	/**
	 * Null scenes and scenes without a native pointer are ignored.
	 */
	public void pushScene(MXScene scene) {
		MDLog.d(LOG_TAG, "pushScene : %d", scene==null?0:scene.nativePtr);

		if (scene != null && scene.nativePtr != 0) {
            nativePushScene(scene.nativePtr);
        }
	}

	public void popScene() {
		nativePopScene();
	}

	public void replaceCurrentScene(MXScene scene) {
		if (scene != null && scene.nativePtr != 0) {
			nativeReplaceCurrentScene(scene.nativePtr);
		}
	}

	public void dismissScene() {
		nativeDismissSence();
	}

	/**
	 * Setup runs only while mSensorManager is null, so later calls do not register the listener
	 * twice; disableSensor clears it to allow setup again. isSensorTracking becomes true either
	 * way.
	 */
	public void enableSensor() {
		isSensorTracking = true;
		if (mSensorManager == null) {
			mSensorManager = (SensorManager)cxt.getSystemService(Context.SENSOR_SERVICE);
			provider = new SensorProvider(mSensorManager);
			sensorGrav = mSensorManager.getDefaultSensor(4);
			sensorRoat = mSensorManager.getDefaultSensor(11); //Sensor.TYPE_ROTATION_VECTOR
			if(sensorEventListener ==null){
				sensorEventListener = new QuaternionSensorEventListener();
			}
			if(sensorGrav !=null ){
				mSensorManager.registerListener(sensorEventListener, sensorGrav, SensorManager.SENSOR_DELAY_GAME);
			}
			else{
				// Without the first sensor, a long centered toast is posted to the main thread;
				// the rotation sensor may still be registered below.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(cxt,"手机不支持陀螺仪，无法转动查看四周",Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, -1, 0); //设置在屏幕中央
						toast.show();
					}
				});

			}
			if(sensorRoat !=null ){
				mSensorManager.registerListener(sensorEventListener, sensorRoat, SensorManager.SENSOR_DELAY_GAME);
			}

		}
	}

	/**
	 * Unregisters the listener from both sensors, then nulls every sensor field, including the
	 * static provider, so events still arriving are no longer forwarded.
	 */
	public void disableSensor() {
		isSensorTracking = false;
		if (mSensorManager != null) {
			if (sensorEventListener != null) {
				mSensorManager.unregisterListener(sensorEventListener, sensorGrav);
				mSensorManager.unregisterListener(sensorEventListener, sensorRoat);
				sensorEventListener = null;
			}
			mSensorManager = null;
		}
		sensorGrav = null;
		sensorRoat = null;
		provider = null;
	}

	/**
	 * Fills a new Quaternion from the provider and passes it as (w, -x, -y, -z), which for a unit
	 * quaternion is its inverse; with no provider, the fresh Quaternion's values are passed.
	 * Nothing happens before the first frame.
	 */
	public void nativeSensorQuatUpdate(boolean clockwise){
		if(isSensorTracking && sensorGrav !=null){
			Quaternion q=new Quaternion();
			if(provider !=null){
				provider.getQuaternion(q);
			}
			if (q != null && isFrameInited) {
				game.rotateCameraByRHandedCoordQuat(q.getW(), -q.getX(), -q.getY(), -q.getZ(),clockwise);
			}
		}
	}


	/**
	 * Static nested class, so it reads the static isStarted and provider; events that arrive while
	 * stopped or after disableSensor are dropped.
	 */
	public static class QuaternionSensorEventListener implements SensorEventListener {


		@Override
		public void onSensorChanged(SensorEvent event) {
			if(isStarted && provider !=null){
				provider.onSensorChanged(event);
			}

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}

	public boolean canPresent() {
		return nativeCanPresent();
	}
	/**
	 * Like pushScene, ignores null scenes and scenes without a native pointer.
	 */
	public void presentScene(MXScene scene) {
		MDLog.d(LOG_TAG, "pushScene : %d", scene==null?0:scene.nativePtr);

		if (scene != null && scene.nativePtr != 0) {
			nativePresentScene(scene.nativePtr);
		}
	}

	private static native void nativeRelease();
	private static native boolean nativeCanPresent();
	private static native void nativeSetEsPath(String esPath, AssetManager am);
	private static native void nativePause();
	private static native void nativeResume();
	private static native void nativeDispatchClickEvent(float x, float y);
	private static native void nativeResizeWindow(int width, int height);
	private static native void nativeRender();
	private static native void nativeRenderWithId(String id);
	private static native long nativeGetCurrentScene();
	private static native void nativePushScene(long scene);
	private static native void nativePopScene();
	private static native void nativePresentScene(long scene);
	private static native void nativeReplaceCurrentScene(long scene);
	private static native void nativeDismissSence();

}
