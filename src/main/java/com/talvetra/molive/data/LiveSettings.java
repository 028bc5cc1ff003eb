/*
 * A lazily created process-wide settings holder with a non-Wi-Fi confirmation flag, a shared
 * static connection state, and a font loaded once from the app's assets.
 */
package com.talvetra.molive.data;

import android.graphics.Typeface;

import com.talvetra.honeyapp.DeviceInfoUtil;

public class LiveSettings {
    static volatile LiveSettings instance;
    public static int connectionState;
    boolean confirmUnWifi;
    Typeface typeface = null;

    /**
     * Double-checked locking: the volatile field lets the unlocked fast path see a fully built
     * instance.
     */
    public static LiveSettings getInstance() {
        if (instance != null) {
            return instance;
        } else {
            synchronized (LiveSettings.class) {
                if (instance == null) {
                    instance = new LiveSettings();
                }
            }
            return instance;
        }
    }


    public boolean isConfirmUnWifi() {
        return confirmUnWifi;
    }

    public void setConfirmUnWifi(boolean confirmUnWifi) {
        this.confirmUnWifi = confirmUnWifi;
    }

    /**
     * A load failure leaves typeface null, so that call returns null and the next call tries
     * again.
     */
    public Typeface getTypeface() {
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(DeviceInfoUtil.getAppContext().getAssets(), "molivehomeonline.ttf");
            } catch (Exception e){
                e.printStackTrace();
                typeface = null;
            }
        }


        return typeface;
    }
}
