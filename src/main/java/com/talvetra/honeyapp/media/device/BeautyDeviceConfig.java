/*
 * Picks a device performance tier once from the build model name and exposes the features that
 * tier allows, along with beauty settings kept in FeaturePreferences. A single, eagerly created
 * instance runs the tier lookup in its constructor. setLevel stores the tier, and applyLevel
 * rewrites the support flags and the face limit to match it. createRenderTarget uses those flags
 * to choose the camera input. isFaceRecognitionEnabled combines the stored preference with the
 * tier flag, so a user choice can still read as off on a weaker tier.
 */
package com.talvetra.honeyapp.media.device;

import android.app.Activity;
import android.os.Build;

import com.core.glcore.util.DebugLog;
import com.google.ar.core.Config;
import com.google.ar.core.Session;
import com.talvetra.honeyapp.arcore.camera.ArCamera2PreviewInput;
import com.talvetra.honeyapp.preferences.FeaturePreferences;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.dorviria.pipline.config.RecordParameters;
import com.dorviria.pipline.input.BasicCameraInput;
import com.dorviria.pipline.input.CameraPreviewInput;
import project.android.imageprocessing.input.RenderTarget;

public class BeautyDeviceConfig {
    /**
     * Tiers from best to weakest; LEVEL_MID is the fallback for a model found in no list.
     */
    public static final int LEVEL_TOP = 0;
    public static final int LEVEL_UPPER_MID = 1;
    public static final int LEVEL_MID = 2;
    public static final int LEVEL_LOW_MID = 3;
    public static final int LEVEL_LOW = 4;
    /**
     * Created during class initialisation; the instance field initialisers below run before the
     * constructor body, so the model lists are set when the lookup reads them.
     */
    private static final BeautyDeviceConfig INSTANCE = new BeautyDeviceConfig();
    /**
     * Starting values only: the constructor's setLevel call replaces level, maxFaces and the
     * beauty, face detect, big eye and shake flags.
     */
    public int level = LEVEL_TOP;
    public int maxFaces = 5;
    public boolean supportsBeauty = false;
    public boolean supportsFaceDetect = false;
    public boolean supportsBigEye = false;
    public boolean supportsCameraShakeDefend = false;
    /**
     * Whether RecordManager runs the (native) music detector on the preview; no tier turns it on.
     */
    public boolean supportsMusicDetect = false;
    public String topModels = "Pixel XL";
    public String upperMidModels = "Nexus 6P,OPPO R9tm,MEIZU PRO 6 Plus";
    public String specialModels = "MP1503";
    public String lowModels = "Nexus 6,OPPO R9m";
    public String lowestModels = "Redmi,Nexus 5X";
    private String deviceModel;

    private BeautyDeviceConfig() {
        deviceModel = Build.MODEL;
        DebugLog.log("deviceModel", "mDeviceModel = " + deviceModel + ", density = " + DeviceInfoUtil.getDensity());

        // Each list is one comma-joined string tested with contains, so this is a substring match.
        // A model whose name is part of a longer entry also matches, and the first list that
        // matches decides the tier.
        if (topModels.contains(deviceModel)) {
            setLevel(LEVEL_TOP);
        } else if (upperMidModels.contains(deviceModel)) {
            setLevel(LEVEL_UPPER_MID);
        } else if (lowModels.contains(deviceModel)) {
            setLevel(LEVEL_LOW_MID);
        } else if (lowestModels.contains(deviceModel)) {
            setLevel(LEVEL_LOW);
        } else {
            setLevel(LEVEL_MID);
        }
    }

    public static BeautyDeviceConfig getInstance() {
        return INSTANCE;
    }

    public void setLevel(int currentLevel) {
        level = currentLevel;
        applyLevel(currentLevel);
    }

    public int getMaxFaces() {
        return maxFaces;
    }

    /**
     * Only LEVEL_TOP raises maxFaces to 10. LEVEL_LOW_MID and LEVEL_LOW turn face detection off,
     * and LEVEL_LOW also turns big eye off. A value outside 0 to 4 matches no case and leaves the
     * flags as they were.
     */
    private void applyLevel(int currentLevel) {
        switch (currentLevel) {
            case LEVEL_TOP:
                supportsBeauty = true;
                supportsFaceDetect = true;
                supportsBigEye = true;
                supportsCameraShakeDefend = true;
                maxFaces = 10;
                break;
            case LEVEL_UPPER_MID:
                supportsBeauty = true;
                supportsFaceDetect = true;
                supportsBigEye = true;
                supportsCameraShakeDefend = true;
                maxFaces = 5;
                break;
            case LEVEL_MID:
                supportsBeauty = true;
                supportsFaceDetect = true;
                supportsBigEye = true;
                supportsCameraShakeDefend = true;
                maxFaces = 5;
                break;
            case LEVEL_LOW_MID:
                supportsBeauty = true;
                supportsFaceDetect = false;
                supportsBigEye = true;
                supportsCameraShakeDefend = true;
                maxFaces = 5;
                break;
            case LEVEL_LOW:
                supportsBeauty = true;
                supportsFaceDetect = false;
                supportsBigEye = false;
                supportsCameraShakeDefend = true;
                maxFaces = 5;
                break;
        }
    }

    /**
     * AR support takes priority over the tier; otherwise a beauty-capable tier gets
     * CameraPreviewInput and any other tier gets BasicCameraInput.
     */
    public RenderTarget createRenderTarget(RecordParameters mrCoreParameters, Activity activity, boolean isSupportAR, Session session, Config defaultConfig) {
        if (isSupportAR) {
            return new ArCamera2PreviewInput(mrCoreParameters, activity, session, defaultConfig);
        } else if (supportsBeauty) {
            return new CameraPreviewInput(mrCoreParameters, null);
        }
        return new BasicCameraInput(mrCoreParameters);
    }

    /**
     * Stored as an integer percent: the default 40 reads as 0.4, and setBeautyLevel(0.456f) stores
     * 45 because the cast truncates.
     */
    public float getBeautyLevel() {
        return FeaturePreferences.getInt("key_beauty_level", 40) / 100.f;
    }

    /**
     * Face recognition defaults to on in preferences, but it still reports off on tiers without
     * face detection.
     */
    public boolean isFaceRecognitionEnabled() {
        return FeaturePreferences.getBoolean("key_face_recongize", true) && supportsFaceDetect;
    }

    public float getBigEyeLevel() {
        return FeaturePreferences.getFloat("key_big_eye", 0f);
    }

    public float getFaceLiftLevel() {
        return FeaturePreferences.getFloat("key_face_lift", 0f);
    }

    public void setFaceRecognition(Boolean bool) {
        FeaturePreferences.putBoolean("key_face_recongize", bool);
    }

    public void setBeautyLevel(float level) {
        FeaturePreferences.putInt("key_beauty_level", (int) (100 * level));
    }

    public void setBigEyeLevel(float bigEyeLevel) {
        FeaturePreferences.putFloat("key_big_eye", bigEyeLevel);
    }

    public void setFaceLiftLevel(float faceLiftLevel) {
        FeaturePreferences.putFloat("key_face_lift", faceLiftLevel);
    }

    /**
     * These enabled checks test only whether a value was ever written, not its size, so a stored
     * level of 0 still counts as enabled.
     */
    public boolean isBigEyeEnabled() {
        return FeaturePreferences.hasKey("key_big_eye");
    }

    public boolean isBeautyEnabled() {
        return FeaturePreferences.hasKey("key_beauty_level");
    }

    public boolean isFaceLiftEnabled() {
        return FeaturePreferences.hasKey("key_face_lift");
    }

    public boolean isCameraShakeDefend() {
        return FeaturePreferences.hasKey("key_defand_camera_shake_item");
    }

    /**
     * Shake defence is stored as an int, and isCameraShakeDefend only tests that the key exists,
     * whatever the number.
     */
    public void setCameraShakeDefend(int defend) {
        FeaturePreferences.putInt("key_defand_camera_shake_item", defend);
    }
}
