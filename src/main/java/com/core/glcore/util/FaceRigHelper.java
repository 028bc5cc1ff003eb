/*
 * Drives face-rig processing for frames through process-wide static state guarded by the class
 * lock. processFrame lazily creates the native FaceRig and loads the model and a saved feature
 * from the handler. It then runs Proc, or, once blocked, runs DetectMeanFace until a face is
 * found. State changes go to the handler through prepareFaceRig, and its callback clears
 * processing; until then, frames skip both steps.
 */
package com.core.glcore.util;

import com.talvetra.mdlog.MDLog;
import com.welnotec.FaceRig;
import com.welnotec.MMCVFrame;
import com.welnotec.MMCVInfo;
import com.welnotec.MMCVJNI;

public class FaceRigHelper {
    private static FaceRig faceRig;

    private static FaceRigHandler handler;

    private static volatile boolean enabled;

    private static volatile byte[] feature;

    /**
     * -1999 differs from the 0 and -1 that Proc results are reduced to, so the first Proc result
     * always counts as a change.
     */
    private static volatile int lastProcCode = -1999;

    private static volatile int lastDetectCode = -1999;

    private static volatile boolean ready = false;

    private static volatile boolean blocked = false;

    private static volatile boolean featureLoaded = false;

    private static volatile boolean modelLoaded = false;

    /**
     * True from a reported change until a callback answers; while it is true, frames neither
     * process nor detect.
     */
    private static volatile boolean processing = false;

    private static volatile boolean started ;

    public static boolean isEnabled() {
        return enabled;
    }

    synchronized public static void setEnabled(boolean enabled) {
        FaceRigHelper.enabled = enabled;
    }

    public static boolean isReady() {
        return FaceRigHelper.ready;
    }

    synchronized public static void reset() {
        enabled = false;

        if (faceRig != null) {
            faceRig.Release();
            faceRig = null;
        }

        lastProcCode = -1999;
        lastDetectCode = -1999;
        ready = false;
        blocked = false;
        feature = null;
        featureLoaded = false;
        modelLoaded = false;
        processing = false;
        if ( started && handler != null ) {
            started = false ;
            handler.onRelease();
        }
    }

    public static void setHandler(FaceRigHandler handler) {
        FaceRigHelper.handler = handler;
    }

    synchronized public static void clearHandler() {
        FaceRigHelper.handler = null;
    }

    /**
     * Returns a clone of FaceRig.ret_value, also published to MMCVJNI.ret_value, even when
     * disabled; it returns null when that value is null or the model is missing.
     */
    synchronized public static MMCVInfo processFrame(MMCVFrame frame) {
        if (isEnabled()) {
            if ( !started ) {
                started = true ;
                if ( handler != null )
                    handler.onStart();
            }

            if (faceRig == null) {
                faceRig = new FaceRig();
            }

            // Without a model the frame yields null, and loading is retried next frame because
            // modelLoaded stays false; onReset clears the flag to reload into the same FaceRig.
            if (!modelLoaded && handler != null) {
                byte[] model = handler.getModelData();
                if (model != null && model.length > 0) {
                    faceRig.LoadModel(model);
                    modelLoaded = true;
                } else {
                    MDLog.e("FacerigHelper","cv model is null");
                    return null;
                }
            }

            // featureLoaded is set before asking the handler, so a null or empty answer is not
            // retried.
            if (!featureLoaded && feature == null) {
                featureLoaded = true;

                if (handler != null) {
                    byte[] data = handler.getFeatureData();
                    if (data != null && data.length > 0) {
                        feature = data.clone();

                        frame.facerig_feature = feature;
                    }
                }
            }

            if (feature != null) {
                frame.facerig_feature = feature;
            }

            // blocked starts false, so the first enabled frames run Proc; after onBlocked or
            // onReset they fall through to face detection.
            if (!processing && !blocked) {
                long systemTime = System.currentTimeMillis();
                //do proc
                int ret = faceRig.Proc(frame);
                MDLog.v("FacerigHelper", "Proc : %d", ret);

                // 返回码 -1 和 1 视为失败
                if (ret == -1
                        || ret == 1) {
                    ret = -1;
                } else {
                    ret = 0;
                }

                // Only changes are reported. Proc returning 1 becomes -1, which differs from
                // -1999, so processing turns true and prepareFaceRig gets false. A later identical
                // result is not reported again.
                if (ret != lastProcCode) {
                    processing = true;
                    lastProcCode = ret;

                    notifyFaceRigState(ret == 0);
                }
                MDLog.v("FaceRig", "Proc %d : %d", ret, System.currentTimeMillis() - systemTime);
            } else if (!processing) {
                //do detect face
                int stats = faceRig.DetectMeanFace(frame);
                MDLog.e("FaceRig", "DetectMeanFace %d", stats);
                if (stats != lastDetectCode) {
                    lastDetectCode = stats;
                    if (handler != null) {
                        handler.onDetect(stats);
                    }
                }

                // A status of 0 counts as a found face: the frame's feature becomes current, a
                // copy goes to saveFeature, and success is reported as if Proc had returned 0.
                if (stats == 0) {
                    if (frame.facerig_feature != null && handler != null) {
                        feature = frame.facerig_feature;

                        handler.saveFeature(frame.facerig_feature.clone());
                    }

                    processing = true;
                    lastProcCode = 0;
                    notifyFaceRigState(true);
                }
            }
        }

        MMCVInfo info = null;
        if (FaceRig.ret_value != null) {
            MMCVJNI.ret_value = FaceRig.ret_value;
            info = FaceRig.ret_value.clone();
        }
        return info;
    }

    /**
     * Each callback takes the class lock that the static synchronized methods hold. onBlocked
     * switches frames to detection, onReady lets Proc run again, and onReset also forgets the last
     * codes and forces a model reload.
     */
    private static void notifyFaceRigState(boolean success) {
        if (handler != null) {
            handler.prepareFaceRig(success, new FaceRigHandler.FaceRigAnimCallback() {
                @Override
                public void onBlocked() {
                    synchronized (FaceRigHelper.class) {
                        blocked = true;
                        ready = false;
                        processing = false;
                    }
                }

                @Override
                public void onReady() {
                    synchronized (FaceRigHelper.class) {
                        blocked = false;
                        ready = true;
                        processing = false;
                    }
                }

                @Override
                public void onReset() {
                    synchronized (FaceRigHelper.class) {
                        blocked = true;
                        lastProcCode = -1999;
                        lastDetectCode = -1999;
                        modelLoaded = false;
                        processing = false;
                    }
                }
            });
        }
    }
}
