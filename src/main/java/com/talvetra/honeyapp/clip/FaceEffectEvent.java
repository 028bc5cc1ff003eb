/*
 * Sends one FaceEffect choice, where each constant can carry an intensity value.
 */
package com.talvetra.honeyapp.clip;

public class FaceEffectEvent extends BaseEvent {

    private FaceEffectEvent.FaceEffect faceEffect;

    public FaceEffectEvent(FaceEffectEvent.FaceEffect faceEffect) {
        this.faceEffect = faceEffect;
    }

    public FaceEffectEvent.FaceEffect getFaceEffect() {
        return faceEffect;
    }

    public void setFaceEffect(FaceEffectEvent.FaceEffect faceEffect) {
        this.faceEffect = faceEffect;
    }

    public enum FaceEffect {
        TAP,
        STABLE,
        SMOOTH,
        BIG_EYE,
        FACE_LIFT;

        /**
         * Intensity lives on the enum constant itself, which is one shared instance, so
         * setIntensity(80) on SMOOTH changes what every holder of SMOOTH reads until it is set
         * again.
         */
        private int intensity;

        public int getIntensity() {
            return intensity;
        }

        public FaceEffect setIntensity(int intensity) {
            this.intensity = intensity;
            return this;
        }
    }

}
