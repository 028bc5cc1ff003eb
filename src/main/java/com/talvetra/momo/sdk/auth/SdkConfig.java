/*
 * Holds the SDK version constants and fixed build flags; SdkConstants reads the release flag to
 * choose release or dev provider URIs and package names.
 */
package com.talvetra.momo.sdk.auth;

/**
 * SDK配置
 */
public class SdkConfig {

    public static final String VERSION_NAME = "1.1.0";
    public static final int VERSION_CODE = 18;

    static final int LOG_LEVEL_NONE = 0;
    static final int LOG_LEVEL_INFO = 2;
    static final int LOG_LEVEL_DEBUG = 2;

    /**
     * 是否为debug模式
     */
    public static final boolean isDebugBuild() {
        return false;
    }

    /**
     * 是否为release模式
     */
    public static final boolean isReleaseBuild() {
        // Returning true here makes CURRENT_PROVIDER_URI and CURRENT_MOMO_PACKAGE_NAME take their
        // release values.
        return true;
    }

    public static final boolean isNotRelease() {
        return !isReleaseBuild();
    }
}
