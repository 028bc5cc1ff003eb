/*
 * Callbacks that FaceRigHelper uses to fetch model and feature bytes and report detection and
 * start/stop. prepareFaceRig returns readiness through a FaceRigAnimCallback.
 */
package com.core.glcore.util;

public interface FaceRigHandler {

    interface FaceRigAnimCallback {
        void onBlocked();

        void onReady();

        void onReset();
    }

    void prepareFaceRig(boolean animEnable, FaceRigAnimCallback callback);

    void onDetect(int stats);

    void onStart();

    void onRelease();

    byte[] getModelData();

    byte[] getFeatureData();

    void saveFeature(byte[] data);
}
