/*
 * Keeps one ARCore session together with the latest frame and camera view matrix, which
 * onTrackingUpdate refreshes. hitTest uses that frame to place a model on a detected plane, or at
 * a fallback point in front of the camera when nothing is hit. initialize creates the session and
 * default config once, then caches whether ARCore supports that config and whether the Tango
 * package is installed. resumeSession runs these checks and resumes the session only when both
 * pass. Changes in tracking state are posted to the main thread for one PlaneListener, and the
 * Activity is held weakly through setActivity.
 */
package com.talvetra.honeyapp.arcore.control;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.ar.core.Anchor;
import com.google.ar.core.Config;
import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.PlaneHitResult;
import com.google.ar.core.Session;
import com.google.ar.core.exceptions.NotTrackingException;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.arcore.callback.ArEventListener;
import com.talvetra.mxengine.XEngineUtils;
import com.dorviria.mcamera.mask.PlaneAttachment;

import java.lang.ref.WeakReference;
import java.util.List;

public class ArSessionManager implements ArEventListener {
    private static ArSessionManager instance = new ArSessionManager();
    private Session session;
    private Frame frame;
    /**
     * Overwritten on each tracking update, and getCameraPose returns this same array, so callers
     * see later values.
     */
    private float[] cameraPose = new float[16];
    private Config arConfig;
    /**
     * The most recently hit plane; hitTest reuses its height when a later tap misses every plane.
     */
    private Plane plane;
    private PlaneListener planeListener;
    private WeakReference<Activity> activityRef;

    private boolean availabilityChecked = false;
    /**
     * Compared with the current state so the listener hears only about transitions.
     */
    private boolean wasTracking = false;
    private boolean tangoInstalled = false;
    private boolean arCoreAvailable = false;

    public static ArSessionManager getInstance() {
        return instance;
    }

    // Point on the line from the camera to a point in front of it, at the height of the plane's center
    public void computeWorldPoint(float[] outPointVal, Plane plane) {
        float[] cameraAnchorPosition = XEngineUtils.nativeTransScreenToWorld(0f, 0f);
        float[] modePosition = XEngineUtils.nativeGetObjectPosition(cameraAnchorPosition[0], cameraAnchorPosition[1], cameraAnchorPosition[2], 1.5f);
        interpolateWorldPoint(outPointVal, plane.getCenterPose().ty(), cameraAnchorPosition, modePosition);
    }

    private float interpolateX(float y, float x0, float x1, float y0, float y1) {
        // Solves the line through (x0,y0) and (x1,y1) for x at height y; e.g. x0=0, y0=0, x1=2,
        // y1=4, y=1 gives (2*1+0-0)/4 = 0.5. If y0 equals y1, float division yields infinity or
        // NaN.
        return ((x1 - x0) * y + x0 * y1 - x1 * y0) / (y1 - y0);
    }

    private float interpolateZ(float y, float z0, float z1, float y0, float y1) {
        return ((z1 - z0) * y + z0 * y1 - z1 * y0) / (y1 - y0);
    }

    public void interpolateWorldPoint(float[] outPointVal, float y, float[] startPoint, float[] endPoint) {
        // y is written first because both interpolations read it back from outPointVal[1].
        outPointVal[1] = y;
        outPointVal[0] = interpolateX(outPointVal[1], startPoint[0], endPoint[0], startPoint[1], endPoint[1]);
        outPointVal[2] = interpolateZ(outPointVal[1], startPoint[2], endPoint[2], startPoint[1], endPoint[1]);
    }

    @Override
    public void onTrackingUpdate(Session session2, Frame frame2) {
        session = session2;
        frame = frame2;
        frame.getViewMatrix(cameraPose, 0);
        boolean currentDetectResult = isTracking();
        if (currentDetectResult != wasTracking) {
            wasTracking = currentDetectResult;
            // The runnable reads session, frame and wasTracking when it runs, so it may see values
            // newer than those at posting time.
            ThreadManager.getMainPoster().post(new Runnable() {
                @Override
                public void run() {
                    if (planeListener != null) {
                        planeListener.onTrackingStateChanged(session, frame, wasTracking);
                    }
                }
            });
        }
    }

    public boolean isTracking() {
        return session != null && frame != null && frame.getTrackingState() == Frame.TrackingState.TRACKING;
    }

    public void setPlaneListener(PlaneListener arPlaneDetectedListener) {
        this.planeListener = arPlaneDetectedListener;
        // onTrackingUpdate reports only changes, so a listener attached while already tracking
        // gets one call here; if not tracking, no call is made.
        if (isTracking()) {
            ThreadManager.getMainPoster().post(new Runnable() {
                @Override
                public void run() {
                    if (arPlaneDetectedListener != null) {
                        arPlaneDetectedListener.onTrackingStateChanged(session, frame, isTracking());
                    }
                }
            });
        }
    }

    public Session getSession() {
        return session;
    }

    public Frame getFrame() {
        return frame;
    }

    public float[] getCameraPose() {
        return cameraPose;
    }

    public boolean hasTrackingFrame() {
        return frame != null && frame.getTrackingState() == Frame.TrackingState.TRACKING;

    }

    public Plane getPlane() {
        return plane;
    }

    /**
     * Only works while tracking; otherwise the result holds a null matrix, a null anchor and
     * hitInsidePlane false. The first plane hit wins; mAnchorMatrix and hitPoint are output
     * buffers from the caller.
     */
    public HitTestResult hitTest(float x, float y, float[] mAnchorMatrix, float[] mModelMatrix, float[] scaleMatrix, float[] hitPoint) throws NotTrackingException {
        boolean isHitInsidePlane = false;
        float[] leftHandModelMatrix = null;
        HitTestResult hitTestResult = new HitTestResult();
        boolean isHitAtPlane = false;
        Anchor anchor = null;
        if (session != null && frame != null && frame.getTrackingState() == Frame.TrackingState.TRACKING) {
            for (HitResult hit : frame.hitTest(x, y)) {
                if (hit instanceof PlaneHitResult) {
                    isHitInsidePlane = true;
                    // Kept so later misses can reuse this plane's height.
                    plane = ((PlaneHitResult) hit).getPlane();
                    anchor = session.addAnchor(hit.getHitPose());
                    new PlaneAttachment(((PlaneHitResult) hit).getPlane(), anchor).getPose().toMatrix(mAnchorMatrix, 0);
                    // Indices 12 to 14 are the translation of a column-major 4x4 matrix, so only
                    // the anchor's position is copied and the caller's rotation and scale stay.
                    mModelMatrix[12] = mAnchorMatrix[12];
                    mModelMatrix[13] = mAnchorMatrix[13];
                    mModelMatrix[14] = mAnchorMatrix[14];
                    leftHandModelMatrix = XEngineUtils.nativeRightHandToLeftHand(mModelMatrix);
                    isHitAtPlane = true;
                    break;
                }
            }
            if (!isHitAtPlane) {
                if (plane != null) {
                    // No plane was hit this time but one was seen before: the point is placed on
                    // the camera ray at that plane's center height.
                    ArSessionManager.getInstance().computeWorldPoint(hitPoint, plane);
                    leftHandModelMatrix = XEngineUtils.nativeRightHandToLeftHand(mModelMatrix);
                    leftHandModelMatrix[12] = hitPoint[0];
                    leftHandModelMatrix[13] = hitPoint[1];
                    leftHandModelMatrix[14] = hitPoint[2];
                } else {
                    // No plane has ever been hit, so the model goes at the point the native call
                    // returns for distance 0.3 rather than the 1.5 used in computeWorldPoint.
                    leftHandModelMatrix = XEngineUtils.nativeRightHandToLeftHand(mModelMatrix);
                    float[] cameraAnchorPosition = XEngineUtils.nativeTransScreenToWorld(0f, 0f);
                    float[] modePosition = XEngineUtils.nativeGetObjectPosition(cameraAnchorPosition[0], cameraAnchorPosition[1], cameraAnchorPosition[2], 0.3f);
                    leftHandModelMatrix[12] = modePosition[0];
                    leftHandModelMatrix[13] = modePosition[1];
                    leftHandModelMatrix[14] = modePosition[2];
                }
            }
        }
        hitTestResult.setHitInsidePlane(isHitInsidePlane);
        hitTestResult.setAnchor(anchor);
        hitTestResult.setModelMatrix(leftHandModelMatrix);
        return hitTestResult;
    }

    /**
     * Clears only session, frame and plane; arConfig and the cached availability flags stay, and
     * the next initialize creates a new session.
     */
    public void reset() {
        plane = null;
        session = null;
        frame = null;
    }

    public void initialize(Activity activity) {
        synchronized (this) {
            // Created once under the lock, so repeated calls reuse the same session and config.
            if (session == null) {
                session = createSession(activity);
            }

            if (arConfig == null) {
                arConfig = Config.createDefaultConfig();
            }
        }

        // isSupported is asked only once; later calls reuse the cached answer.
        if (!availabilityChecked) {
            arCoreAvailable = session.isSupported(arConfig);
            availabilityChecked = true;
        }

        // Rescans the installed packages on every initialize.
        tangoInstalled = hasTangoInstalled(activity);
    }

    public boolean isArCoreReady() {
        Activity activity = getActivity();
        synchronized (this) {
            if (session == null && activity != null) {
                initialize(activity);
            }
        }
        // Without an Activity, reports false when availability was never checked or Tango was not
        // found.
        if (activity == null && (!availabilityChecked || !tangoInstalled)) {
            return false;
        }
        return isArCoreSupported() && isDeviceSupported();
    }

    public boolean isArCoreSupported() {
        if (!availabilityChecked) {
            initialize(getActivity());
        }

        return arCoreAvailable;
    }

    public boolean isDeviceSupported() {
        // When the cached flag is false, scans the packages again, which needs a live Activity.
        return tangoInstalled || hasTangoInstalled(getActivity());
    }

    private boolean hasTangoInstalled(Activity activity) {
        PackageManager packageManager = activity.getApplication().getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            // Package names are compared without regard to case.
            if (pinfo.get(i).packageName.equalsIgnoreCase("com.google.tango")) {
                return true;
            }
        }
        return false;
    }

    public Config getArConfig() {
        return arConfig;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    private Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }


    public boolean resumeSession() {
        boolean z = false;
        try {
            // Any exception during initialize or resume is swallowed and reported as false.
            getInstance().initialize(getActivity());
            if (getInstance().isArCoreSupported() && getInstance().isDeviceSupported()) {
                getInstance().getSession().resume(getInstance().getArConfig());
                z = true;
            }
        } catch (Exception e) {
        }
        return z;
    }

    public void pauseSession() {
        if (session != null) {
            session.pause();
        }
    }

    private Session createSession(Activity activity) {
        Session s = new Session(activity);
        // The display geometry is fixed at 720 by 1280.
        s.setDisplayGeometry(720.0F, 1280.0F);
        return s;
    }

    /**
     * Defaults to a null matrix, a null anchor and false, which is what hitTest returns when not
     * tracking.
     */
    public static class HitTestResult {
        float[] modelMatrix = null;
        Anchor anchor = null;
        boolean hitInsidePlane = false;

        public float[] getModelMatrix() {
            return modelMatrix;
        }

        public void setModelMatrix(float[] leftHandModelMatrix) {
            this.modelMatrix = leftHandModelMatrix;
        }

        public Anchor getAnchor() {
            return anchor;
        }

        public void setAnchor(Anchor anchor) {
            this.anchor = anchor;
        }

        public boolean isHitInsidePlane() {
            return hitInsidePlane;
        }

        public void setHitInsidePlane(boolean hitInsidePlane) {
            this.hitInsidePlane = hitInsidePlane;
        }
    }

    /**
     * Called on the main thread, through ThreadManager's main poster.
     */
    public interface PlaneListener {
        void onTrackingStateChanged(Session session, Frame frame, boolean tracking);

    }
}
