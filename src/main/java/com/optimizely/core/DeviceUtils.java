package com.optimizely.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.optimizely.Optimizely;
import com.optimizely.util.CrashCallback;
import com.optimizely.util.CrashReporter;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Facts about the device and its network that the SDK reports or decides on.
 */
public class DeviceUtils {
    private static final String PLATFORM = "android";
    private static final String PLAY_STORE_INSTALLER = "com.android.vending";

    private DeviceUtils() {
    }

    @NonNull
    public static String getPlatform() {
        return PLATFORM;
    }

    @NonNull
    public static String getAndroidVersion() {
        return String.valueOf(Build.VERSION.RELEASE);
    }

    @NonNull
    public static String getDevice() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * A stable id for this device model and build, sent to the editor.
     */
    @NonNull
    public static String getDeviceId() {
        return hash(Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT);
    }

    @NonNull
    public static String getBundleIdentifier(@NonNull Context context) {
        return context.getPackageName();
    }

    /**
     * Whether the app was installed from the Play store.
     */
    public static boolean isAppStore(@NonNull Context context) {
        try {
            return PLAY_STORE_INSTALLER.equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * A device is restricted while the user has limited the app's background data (data saver).
     */
    public static boolean isRestricted(@Nullable Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null
                && manager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    /**
     * Events are batched rather than sent at once while there is no network or it is metered.
     */
    public static boolean shouldBatchEvents(@NonNull Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info == null || !info.isConnected() || manager.isActiveNetworkMetered();
    }

    /**
     * Whether the SDK crashed the app in this app version, as recorded by CrashReporter. The
     * callback is told when it did.
     */
    public static boolean hasRecentCrash(@NonNull Optimizely optimizely, @NonNull CrashCallback callback) {
        Context context = optimizely.getContext();
        String crashedVersion = KeyValueStoreFactory.create(context).getString(CrashReporter.CRASH_VERSION_KEY);
        if (crashedVersion != null && crashedVersion.equals(CrashReporter.versionTag(context))) {
            callback.onRecentCrash(crashedVersion);
            return true;
        }
        return false;
    }

    /**
     * Lower-case hex MD5 of the id.
     */
    @NonNull
    public static String hash(@NonNull String id) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(id.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                builder.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            return id;
        }
    }

    /**
     * The form an id is compared and reported in: trimmed, lower case.
     */
    @NonNull
    public static String normalizeId(@NonNull String id) {
        return id.trim().toLowerCase(Locale.US);
    }
}
