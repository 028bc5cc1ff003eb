package com.optimizely.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.optimizely.Optimizely;
import com.optimizely.SdkVersion;

import java.util.Locale;

/**
 * Values of the built-in segments, which the SDK reads from the device and the app.
 */
public class SegmentsManager {
    public static final String SEGMENT_PLATFORM = "platform";
    public static final String SEGMENT_OS_VERSION = "os_version";
    public static final String SEGMENT_DEVICE = "device";
    public static final String SEGMENT_LANGUAGE = "language";
    public static final String SEGMENT_APP_VERSION = "app_version";
    public static final String SEGMENT_SDK_VERSION = "sdk_version";

    @NonNull private final Optimizely optimizely;

    public SegmentsManager(@NonNull Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    /**
     * The value of the segment with this API name, or null for a segment the SDK doesn't know.
     */
    @Nullable
    public String getSegmentValue(@Nullable String apiName) {
        if (apiName == null) {
            return null;
        }
        switch (apiName) {
            case SEGMENT_PLATFORM:
                return DeviceUtils.getPlatform();
            case SEGMENT_OS_VERSION:
                return DeviceUtils.getAndroidVersion();
            case SEGMENT_DEVICE:
                return DeviceUtils.getDevice();
            case SEGMENT_LANGUAGE:
                return Locale.getDefault().getLanguage();
            case SEGMENT_APP_VERSION:
                return getAppVersion();
            case SEGMENT_SDK_VERSION:
                return SdkVersion.getUserAgent();
            default:
                return null;
        }
    }

    @Nullable
    private String getAppVersion() {
        Context context = optimizely.getContext();
        if (context == null) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
