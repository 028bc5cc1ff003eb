/*
 * App credentials, redirect URI and scopes for Momo authorization; MomoBridge picks debug or
 * release entries from Flags.enabled.
 */
package com.talvetra.molive.sdkbridge.momo;

/**
 * 陌陌Appkey配置
 */

public interface MomoConfig {

    String APP_ID_RELEASE = "YOUR_MOMO_APP_ID_RELEASE";
    String APP_ID_DEBUG = "YOUR_MOMO_APP_ID_DEBUG";
    String APP_SECRET_RELEASE = "YOUR_MOMO_APP_SECRET_RELEASE";
    String APP_SECRET_DEBUG = "YOUR_MOMO_APP_SECRET_DEBUG";
    String REDIRECT_URI = "https://redirect.example/";
    String SCOPE = "name,avatar";
    String ADVANCED_SCOPE ="";
}
