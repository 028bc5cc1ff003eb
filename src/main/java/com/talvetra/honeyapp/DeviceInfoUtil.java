/*
 * Static helpers that read device, display, resource, package, process, network and media-url
 * facts, most of them through one stored application context. setAppContext has to run first,
 * because the helpers that read appContext dereference it directly. It also registers a lifecycle
 * tracker that keeps a weak reference to the resumed activity, and getKeyboardHeight and
 * isKeyboardVisible read that reference. The network helpers all start from getActiveNetworkInfo:
 * getNetworkTypeCode combines it with the telephony type to get a NETWORK_* code, and
 * getNetworkTypeLabel turns that code into text. The album and video url helpers build their paths
 * from a guid through mediaUrl.
 */
package com.talvetra.honeyapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.talvetra.framework.utils.DeviceInfo;
import com.talvetra.honeyapp.foundation.util.DeviceId;
import com.talvetra.honeyapp.foundation.util.DeviceUtil;
import com.talvetra.honeyapp.hotfix.PatchConstants;

import org.json.JSONObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * Application-wide device, resource, keyboard and network helpers. The application context is
 * set once by AppManager (setAppContext) and every other helper reads it.
 */
public class DeviceInfoUtil {

    /** Host that serves album and video images; a guid is turned into host/kind/XX/YY/guid_size.ext. */
    public static final String MEDIA_HOST = "https://media.example/";

    /**
     * Codes returned by getNetworkTypeCode. getNetworkTypeLabel maps each one to "none", "wifi",
     * "2g", "3g" or "4g".
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;

    /**
     * Only setAppContext assigns this, so it stays null until that method runs.
     */
    private static Context appContext;
    /**
     * Weak, so a finished activity held here can still be garbage collected. It starts out empty,
     * so get() gives null before any activity has resumed.
     */
    private static WeakReference<Activity> resumedActivity = new WeakReference<>(null);

    /** Also starts following which activity is in front, for the keyboard helpers. */
    public static void setAppContext(Context context) {
        // The application context is preferred so that an activity passed in is not held for the
        // life of the process. When getApplicationContext returns null the given context is used,
        // and null in gives null.
        appContext = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Lifecycle callbacks can only be registered on an Application, so any other kind of
        // context leaves resumedActivity empty.
        if (appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(new ResumedActivityTracker());
        }
    }

    /** The activity in front, or null when none is resumed. */
    public static Activity getResumedActivity() {
        // Also null when the activity that was referenced has been collected.
        return resumedActivity.get();
    }

    /**
     * Only the resume and pause events are used; the other callbacks are empty because the
     * interface requires them.
     */
    private static class ResumedActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            // A new WeakReference is stored each time rather than changing the old one.
            resumedActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // The field is cleared only when the paused activity is still the stored one, so a
            // late pause from an older activity does not clear a newer activity that has already
            // resumed.
            if (resumedActivity.get() == activity) {
                resumedActivity = new WeakReference<>(null);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    // ---------------------------------------------------------------- resources

    public static Resources getResources() {
        // Throws NullPointerException when setAppContext has not run yet. The same holds for every
        // helper that reads appContext.
        return appContext.getResources();
    }

    public static Resources getAppResources() {
        return getResources();
    }

    public static ContentResolver getContentResolver() {
        return appContext.getContentResolver();
    }

    public static LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(appContext);
    }

    public static String getStringRes(int resId) {
        return getResources().getString(resId);
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public static int getColorRes(int resId) {
        return getResources().getColor(resId);
    }

    public static Drawable getDrawableRes(int resId) {
        return getResources().getDrawable(resId);
    }

    public static int getDimenPixelSize(int resId) {
        return getResources().getDimensionPixelSize(resId);
    }

    /** Looks a resource up by "type/name" in the application package; 0 when there is none. */
    public static int getResourceIdByName(String typeAndName) {
        // With a null type argument the type must be part of the name, as in "drawable/icon". The
        // lookup is limited to this app's package.
        return getResources().getIdentifier(typeAndName, null, getPackageName());
    }

    // ---------------------------------------------------------------- display

    public static DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    public static float getDensity() {
        return getDisplayMetrics().density;
    }

    /** dp to px, rounded to the nearest pixel: 15dp at density 3 is 45px. */
    public static int dipToPx(float dip) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
        // density 1.5 is 15.5 after the addition, which becomes 15. Negative values are truncated
        // toward zero, so -1dp at density 3 becomes -2.5, which becomes -2.
        return (int) (dip * getDensity() + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dipToPx(dp);
    }

    public static int pxToDip(float px) {
        // Uses the same rounding: 100px at density 3 is 33.83 after the addition, which becomes
        // 33.
        return (int) (px / getDensity() + 0.5f);
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getStatusBarHeight() {
        // Read from the platform's own dimen resources; 0 when the platform defines no such dimen.
        return getSystemDimen("status_bar_height");
    }

    /** Height of the navigation bar, 0 on a device that has none. */
    public static int getNavigationBarHeight(Context context) {
        // The display-size check comes first, so a device that defines a navigation bar dimen but
        // shows no bar still gets 0.
        if (getNavBarHeightFromMetrics(context) <= 0) {
            return 0;
        }
        Resources res = context.getResources();
        boolean landscape = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The landscape dimen is picked by the current orientation of the given context, not the
        // application context.
        return getSystemDimen(landscape ? "navigation_bar_height_landscape" : "navigation_bar_height");
    }

    /** Real display size less the size apps get: the space the navigation bar takes. */
    public static int getNavBarHeightFromMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return 0;
        }
        Display display = wm.getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        // The real size includes the system decorations and getSize leaves them out, so their
        // difference is the area the bar covers.
        display.getRealSize(real);
        display.getSize(usable);
        // The bar can sit at the bottom or at the side, so the larger of the two differences is
        // used. A real size of 1080x2340 and a usable size of 1080x2214 gives 126.
        return Math.max(real.y - usable.y, real.x - usable.x);
    }

    private static int getSystemDimen(String name) {
        Resources res = getResources();
        // Looks the name up as a dimen in the "android" package. An id of 0 means the name was not
        // found.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * The rect a 9:16 video takes when fitted into the screen, with its origin at 0,0.
     */
    public static Rect getVideoDisplayRect() {
        int screenW = getScreenWidth();
        int screenH = getScreenHeight();
        int width = screenW;
        // Uses integer math. A 1080-wide screen gives a height of 1920. On a 1080x1800 screen that
        // is too tall, so the height becomes 1800 and the width 1800*9/16, which is 1012.
        int height = screenW * 16 / 9;
        if (height > screenH) {
            height = screenH;
            width = screenH * 9 / 16;
        }
        return new Rect(0, 0, width, height);
    }

    /**
     * Moves a rect given in the space of {@code from} into the space of {@code to}, the two
     * areas sharing one centre.
     */
    public static Rect centerRect(Rect rect, Rect from, Rect to) {
        // Works on a copy, so the rect passed in is not changed.
        Rect result = new Rect(rect);
        // Shifts the rect by half the size difference on each axis. Going from 1080x1920 to
        // 1080x2340 moves it down by 210.
        result.offset((to.width() - from.width()) / 2, (to.height() - from.height()) / 2);
        return result;
    }

    public static boolean isPointInView(float x, float y, View view) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        // The bounds are in window coordinates, so x and y must be in window coordinates too.
        // Points on the edges count as inside.
        view.getLocationInWindow(location);
        return x >= location[0] && x <= location[0] + view.getWidth()
                && y >= location[1] && y <= location[1] + view.getHeight();
    }

    // ---------------------------------------------------------------- keyboard

    /** Height of the window part that is hidden at the bottom of the resumed screen (keyboard, bars). */
    public static int getKeyboardHeight() {
        // Without a resumed activity, or one with no window, nothing can be measured, so the
        // result is 0.
        Activity activity = resumedActivity.get();
        if (activity == null || activity.getWindow() == null) {
            return 0;
        }
        View decor = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        // The root view's height minus the bottom of the visible frame is the height hidden at the
        // bottom. A root of 2340 with a visible bottom of 1500 gives 840; a negative difference is
        // clamped to 0.
        return Math.max(0, decor.getRootView().getHeight() - visible.bottom);
    }

    public static boolean isKeyboardVisible() {
        // The status and navigation bars alone can account for a hidden height, so only a larger
        // hidden height counts as a keyboard. With bars of 63 and 126, a hidden height of 189
        // still means no keyboard.
        return getKeyboardHeight() > getStatusBarHeight() + getNavigationBarHeight(appContext);
    }

    public static void showSoftInput(Context context, View view) {
        if (view == null) {
            return;
        }
        // Focus is requested before the input method is asked to show, because it shows for the
        // view that has focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Like showSoftInput, but forced, for views that just got attached. */
    public static void showSoftInputForced(Context context, View view) {
        if (view == null) {
            return;
        }
        // The view is made focusable first, so that requestFocus can succeed even on a view that
        // was not focusable.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    public static void hideKeyboard(Context context, Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // Falls back to the decor view so that a window token is still available when nothing
            // in the activity has focus.
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // A flags value of 0 hides the keyboard whatever way it was shown.
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void hideKeyboardOfActivity(Activity activity) {
        if (activity != null) {
            hideKeyboard(activity, activity);
        }
    }

    public static void hideSoftInputOfFocus(Activity activity) {
        hideKeyboardOfActivity(activity);
    }

    public static void hideKeyboardOfFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        View view = fragment.getView();
        // Uses the application context. When the fragment has no view, or there is no input method
        // manager, the keyboard is hidden through the fragment's activity instead.
        InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            hideKeyboardOfActivity(fragment.getActivity());
        }
    }

    // ---------------------------------------------------------------- package and process

    public static String getPackageName() {
        return appContext.getPackageName();
    }

    public static String getAppPackageName() {
        return getPackageName();
    }

    private static PackageInfo getPackageInfo() {
        try {
            return appContext.getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        // versionName can be null in the package info, so that case also gives "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppVersion() {
        return getVersionName();
    }

    /** The build (patch) number of the running code, which the hot-fix checks compare. */
    public static int getAppBuildNumber() {
        // This value comes from PatchConstants, not from the package manager, so it can differ
        // from getVersionCode.
        return PatchConstants.PATCH_VERSION_CODE;
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            // Flags of 0 ask for no extra data; only whether the lookup throws matters here.
            appContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPackageLaunchable(String packageName) {
        // An installed package that has no launcher activity gives false here, while
        // isPackageInstalled gives true for it.
        return appContext.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    /** The name of this process, or null when the system does not list it. */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When there is no activity manager the list stays null, and the method returns null.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /** True in the process named after the package; a process whose name can't be read counts as main. */
    public static boolean isMainProcess(Context context) {
        String name = getCurrentProcessName(context);
        // A null name counts as the main process, so code that runs only in the main process still
        // runs when the lookup fails.
        return name == null || name.equals(context.getPackageName());
    }

    /** True when the task on top no longer shows an activity of this app. */
    public static boolean isTopActivityOtherApp(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the top task. No manager, no task or no top activity all count as another
        // app being on top.
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return true;
        }
        return !activity.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
    }

    public static long getAvailableMemoryMb() {
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Converts bytes to whole mebibytes by integer division: 1610612736 bytes gives 1536.
        return info.availMem / (1024 * 1024);
    }

    // ---------------------------------------------------------------- device

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isIcsOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static String getDeviceModel() {
        return DeviceInfo.getModel();
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return DeviceInfo.getBrand();
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getImei() {
        try {
            // Without the needed permission the SecurityException becomes "". getSimSerialNumber
            // and getCellId do the same, with "" and 0.
            return DeviceInfo.getImei();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getSimSerialNumber() {
        try {
            return DeviceInfo.getSimSerial();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static int getCellId() {
        try {
            return DeviceInfo.getCellId();
        } catch (SecurityException e) {
            return 0;
        }
    }

    public static String getBasebandVersion() {
        return DeviceInfo.getBasebandVersion();
    }

    public static String getWifiBssid() {
        return DeviceInfo.getBssid();
    }

    /** MD5 (32 hex digits) of this install's device id. */
    public static String getHashedImei() {
        return md5(DeviceId.getDeviceId());
    }

    /** The channel this build was published through; callers send it as channel / market source. */
    public static String getDeviceUuid() {
        return DeviceUtil.getChannel();
    }

    /** The 16 middle hex digits of the MD5 of a text. */
    public static String md5Short(String text) {
        // Characters 8 to 23 of the 32-digit MD5, which is 16 hex digits.
        return md5(text).substring(8, 24);
    }

    private static String md5(String text) {
        try {
            // The text is hashed as its UTF-8 bytes. A null text also ends in an
            // IllegalStateException, because the resulting NullPointerException is caught below.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from being sign-extended, so a byte of -1
                // prints as "ff". Locale.US keeps the digits ASCII.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getUserAgent() {
        // Gives text such as "HoneyApp/<versionName> (<build>; Android <release>; <model>;
        // en-US)". It combines the patch build number with the default locale.
        return "HoneyApp/" + getVersionName() + " (" + getAppBuildNumber() + "; Android " + Build.VERSION.RELEASE
                + "; " + Build.MODEL + "; " + getLanguageCode() + "-" + getCountryCode() + ")";
    }

    public static String getHoneyUserAgent() {
        // Appends the channel string after a space.
        return getUserAgent() + " " + getDeviceUuid();
    }

    /** The part the app adds to the WebView's own user agent. */
    public static String buildWebViewUserAgent() {
        // Unlike getUserAgent, this carries the package version code rather than the patch build
        // number.
        return "HoneyApp/" + getVersionName() + " honeyapp_version/" + getVersionCode();
    }

    // ---------------------------------------------------------------- network

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null when there is no connectivity service or no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        // The network must be both connected and of type Wi-Fi; an active Wi-Fi network that is
        // still connecting gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** ConnectivityManager.TYPE_* of the active network, -1 when there is none. */
    public static int getActiveNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    public static String getNetworkTypeName() {
        NetworkInfo info = getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }

    /** TelephonyManager.NETWORK_TYPE_* of the mobile network (UNKNOWN when it can't be read). */
    public static int getTelephonyNetworkType() {
        TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Reading the network type can throw a SecurityException without the needed
            // permission; that case also gives UNKNOWN.
            return tm == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : tm.getNetworkType();
        } catch (SecurityException e) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }

    /** One of NETWORK_NONE, NETWORK_WIFI, NETWORK_2G, NETWORK_3G, NETWORK_4G. */
    public static int getNetworkTypeCode() {
        NetworkInfo info = getActiveNetworkInfo();
        // An active network that is not connected also counts as none.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // Every connected network that is not Wi-Fi, Ethernet included, is graded by the telephony
        // type.
        switch (getTelephonyNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_4G;
            // Any type not listed above, UNKNOWN included, counts as 3G.
            default:
                return NETWORK_3G;
        }
    }

    /** "none", "wifi", "2g", "3g" or "4g". */
    public static String getNetworkTypeLabel() {
        switch (getNetworkTypeCode()) {
            case NETWORK_WIFI:
                return "wifi";
            case NETWORK_2G:
                return "2g";
            case NETWORK_3G:
                return "3g";
            case NETWORK_4G:
                return "4g";
            // NETWORK_NONE is handled here.
            default:
                return "none";
        }
    }

    public static String getNetworkType() {
        return getNetworkTypeLabel();
    }

    public static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // Returns the first non-loopback IPv4 address in the order the system lists its
            // interfaces. Any exception leads to "".
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /** The first DNS server that DHCP gave on Wi-Fi, as a dotted address ("" when unknown). */
    public static String getDnsServer() {
        WifiManager wm = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        if (wm == null || wm.getDhcpInfo() == null) {
            return "";
        }
        int dns = wm.getDhcpInfo().dns1;
        // dns1 holds the address with its first octet in the lowest byte, so 0x0101A8C0 gives
        // 192.168.1.1.
        return (dns & 0xff) + "." + ((dns >> 8) & 0xff) + "." + ((dns >> 16) & 0xff) + "." + ((dns >> 24) & 0xff);
    }

    // ---------------------------------------------------------------- files, urls, misc

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static Uri getFileUri(File file) {
        return Uri.fromFile(file);
    }

    public static Uri getUriForFile(File file) {
        return Uri.fromFile(file);
    }

    public static Intent createCameraIntent(File output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app is asked to write the photo to this file uri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(output));
        return intent;
    }

    public static void copyToClipboard(CharSequence text) {
        ClipboardManager cm = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // A null label is passed, so the clip carries only the text.
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /** True for text that parses as a JSON object, the form every caller reads next. */
    public static boolean isValidJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            // Leading and trailing whitespace is ignored. Only a JSON object passes; a top-level
            // array or a bare value throws and gives false.
            new JSONObject(text.trim());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getAlbumSmallUrl(String guid) {
        return mediaUrl("album", guid, "_S.jpg");
    }

    public static String getAlbumGifUrl(String guid) {
        return mediaUrl("album", guid, ".gif");
    }

    public static String getVideoLargeUrl(String guid) {
        return mediaUrl("video", guid, "_L.jpg");
    }

    public static String getVideoSmallUrl(String guid) {
        return mediaUrl("video", guid, "_S.jpg");
    }

    /**
     * host/kind/AB/CD/ABCD..._size.ext for a guid; a full url, or an empty one, is kept as it is.
     */
    private static String mediaUrl(String kind, String guid, String suffix) {
        // An empty guid, one that already holds "://", or one shorter than 4 characters is
        // returned unchanged, and null becomes "".
        if (TextUtils.isEmpty(guid) || guid.contains("://") || guid.length() < 4) {
            return guid == null ? "" : guid;
        }
        // The first two pairs of characters become folders: album "abcd1234" with "_S.jpg" gives
        // MEDIA_HOST + "album/ab/cd/abcd1234_S.jpg".
        return MEDIA_HOST + kind + "/" + guid.substring(0, 2) + "/" + guid.substring(2, 4) + "/" + guid + suffix;
    }
}
