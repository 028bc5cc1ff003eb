/*
 * Wraps the native engine from the mxengine library behind static methods that share one global
 * state. configure stores the screen size and a path, and the first renderFrame afterwards
 * initializes the native side. Each later renderFrame drains queued Runnables and advances the
 * engine one step. release tears it down, so a later configure plus renderFrame initializes again.
 * Orientation comes from the gyroscope and rotation-vector sensors through SensorFilter, and
 * syncSensorRotation pushes the filtered quaternion into the engine; setContext must come before
 * renderFrame or startSensors.
 */
package com.talvetra.xengine;

import android.content.Context;
import android.content.res.AssetManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.talvetra.xengine.sensor.Quaternion;
import com.talvetra.xengine.sensor.SensorFilter;

import java.util.ArrayList;

/**
 * configure, release, renderFrame and queueTask lock on the class, so queueing from another thread
 * waits out a frame in progress.
 */
public class XEngineHelper {
    static {
        System.loadLibrary("mxengine");
    }

    private static Context appContext;
    private static SensorManager sensorManager;
    private static Sensor gyroscope;
    private static Sensor rotationVectorSensor;
    private static int screenWidth, screenHeight;
    private static SensorFilter sensorFilter;
    private static SensorListener sensorListener;
    private static String esPath;
    private static boolean sensorStarted = false;

    /**
     * Set by configure and cleared by release; renderFrame and the sensor listener do nothing
     * while it is false.
     */
    private static boolean configured = false;
    private static boolean nativeInitialized = false;
    /**
     * Becomes true after the first nativeStep and gates task draining.
     */
    private static boolean running = false;

    /**
     * Guarded by the class lock through the synchronized methods.
     */
    private static final ArrayList<Runnable> pendingTasks = new ArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void setContext(Context context) {
        // Keeping the application context means no Activity is held in static state.
        appContext = context.getApplicationContext();
    }

    /**
     * Only records values; native init waits for the next renderFrame and is not repeated unless
     * release runs first.
     */
    public synchronized static void configure(int screenWidth, int screenHeight, String esPath) {
        configured = true;

        XEngineHelper.esPath = esPath;
        XEngineHelper.screenWidth = screenWidth;
        XEngineHelper.screenHeight = screenHeight;
    }

    /**
     * Does nothing unless configured, and tasks that have not run yet are dropped.
     */
    public synchronized static void release() {
        if (configured) {
            esPath = null;
            nativeInitialized = false;
            running = false;
            stopSensors();
            pendingTasks.clear();
            nativeRelease();
            configured = false;
        }
    }

    public static boolean isConfigured() {
        return configured;
    }

    public static void setCameraFront(boolean front, float cameraAspect) {
        nativeSetCameraFront(front, cameraAspect);
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * Must run on a thread with a current GL context, since it makes a GLES20 call; it does
     * nothing before configure.
     */
    public synchronized static void renderFrame() {
        if (!configured) return;

        // Native init happens lazily on the first frame after configure.
        if (!nativeInitialized) {
            nativeInitEsPath(esPath);
            nativeInit(screenWidth, screenHeight, appContext.getAssets());
            nativeInitialized = true;
        }

        // queued tasks only run once the engine has stepped at least once
        if (running) {
            Runnable task = null;
            // The queue is re-checked after each task, so tasks queued by a running task on this
            // thread run in the same frame.
            do {
                if (!pendingTasks.isEmpty()) task = pendingTasks.remove(0);
                if (task != null) task.run();
            } while (!pendingTasks.isEmpty());
        }

        if (nativeInitialized && configured) {
            nativeStep();
            if (!running) running = true;
            // Leaves face culling off in the GL context after every engine step.
            GLES20.glDisable(GLES20.GL_CULL_FACE);
        }
    }

    /**
     * Needs started sensors and a gyroscope; with only a rotation-vector sensor nothing is sent.
     */
    public static void syncSensorRotation() {
        if (isSensorStarted() && gyroscope != null && sensorFilter != null) {
            Quaternion q = sensorFilter.getQuaternion();
            // the engine expects the conjugate rotation (w, -x, -y, -z)
            if (q != null) nativeSensorQuatUpdate(q.getW(), -q.getX(), -q.getY(), -q.getZ());
        }
    }

    /**
     * Null runnables are ignored, and tasks run on whichever thread calls renderFrame.
     */
    public synchronized static void queueTask(Runnable runnable) {
        if (runnable != null) {
            pendingTasks.add(runnable);
        }
    }

    /**
     * Sets up and registers only when no SensorManager is held, so repeated calls do not register
     * twice; stopSensors clears it so a later call starts fresh.
     */
    public static void startSensors() {
        sensorStarted = true;
        if (sensorManager == null) {
            sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
            sensorFilter = new SensorFilter(sensorManager);
            gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

            if (sensorListener == null) sensorListener = new SensorListener();

            if (gyroscope != null) {
                sensorManager.registerListener(sensorListener, gyroscope, SensorManager.SENSOR_DELAY_GAME);
            } else {
                // A Toast needs the main looper, hence the post to mainHandler.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast tst = Toast.makeText(appContext, "手机不支持陀螺仪，无法转动查看四周", Toast.LENGTH_LONG);
                        tst.setGravity(Gravity.CENTER, -1, 0);
                        tst.show();
                    }
                });
            }

            if (rotationVectorSensor != null) {
                sensorManager.registerListener(sensorListener, rotationVectorSensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    /**
     * Unregisters both sensors and drops every sensor object, so the next startSensors rebuilds
     * the filter.
     */
    public static void stopSensors() {
        sensorStarted = false;
        if (sensorManager != null) {
            if (sensorListener != null) {
                sensorManager.unregisterListener(sensorListener, gyroscope);
                sensorManager.unregisterListener(sensorListener, rotationVectorSensor);
                sensorListener = null;
            }
            sensorManager = null;
        }
        gyroscope = null;
        rotationVectorSensor = null;
        sensorFilter = null;
    }

    public static boolean isSensorStarted() {
        return sensorStarted;
    }

    public static void updateFaceModel(int modelIndex, boolean needRender, int actiType, int shapeIndex, float[][] mMVMatrix, float[][] mProMatrix, float[][] expressions) {
        nativeUpdateFaceModelInfo(modelIndex, needRender, actiType, shapeIndex, mMVMatrix, mProMatrix, expressions);
    }

    public static int addModelInstance(String assetPath, boolean needScale, boolean followHead,
                                       float offsetX, float offsetY, float offsetZ, boolean autoPlayAnim,
                                       String animName, boolean loopDir, int triggerType) {
        return nativeAddModelInstance(assetPath, needScale, followHead, offsetX, offsetY, offsetZ, autoPlayAnim, animName, loopDir, triggerType);
    }

    public static void resetModelInstance(int modelIndex, boolean autoPlayAnim, boolean loop) {
        nativeResetModelInstance(modelIndex, autoPlayAnim, loop);
    }

    public static void hideModelInstance(int modelIndex) {
        nativeHiddenModelInstance(modelIndex);
    }

    public static int addParticleInstance(String assetPath, boolean force, float offsetX, float offsetY, float offsetZ) {
        return nativeAddParticleInstance(assetPath, force, offsetX, offsetY, offsetZ);
    }

    public static void resetParticleInstance(int particleId, boolean restart) {
        nativeResetParticleInstance(particleId, restart);
    }

    /* native functions */
    private static native void nativeInit(int screenWidth, int screenHeight, AssetManager assetManager);

    private static native void nativeInitEsPath(String esPath);

    private static native void nativeStep();

    private static native void nativeRelease();

    private static native void nativeSetCameraFront(boolean isFront, float cameraAspect);

    private static native void nativeUpdateFaceModelInfo(int idx, boolean needRender, int actionType, int shapeId, float[][] modelView,
                                                         float[][] project, float[][] headDirect);

    private static native void nativeSensorQuatUpdate(float w, float x, float y, float z);

    private static native int nativeAddModelInstance(String assetPath, boolean needScale, boolean followHead,
                                                     float offsetX, float offsetY, float offsetZ, boolean autoPlayAnim,
                                                     String animAssetPath, boolean loop, int triggerType);

    private static native void nativeResetModelInstance(int modelIndex, boolean autoPlayAnim, boolean loop);

    private static native void nativeHiddenModelInstance(int modelIndex);

    private static native int nativeAddParticleInstance(String assetPath, boolean force, float offsetX, float offsetY, float offsetZ);

    private static native void nativeResetParticleInstance(int particleId, boolean restart);

    /**
     * Events that arrive while unconfigured are dropped; the others update sensorFilter, which
     * syncSensorRotation reads later.
     */
    public static class SensorListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (!configured) return;

            if (sensorFilter != null) sensorFilter.onSensorChanged(event);
        }
    }
}
