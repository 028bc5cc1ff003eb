/*
 * Static helpers for the app process: they read the shared context and main handler held in
 * AppContext, tell whether the app runs in the foreground, in its main process or on the main
 * thread, and report locale parts. Process checks go through ActivityManager's running-process
 * list, matching entries either by package name or by the current pid. The main process name and
 * the ContentResolver are computed on first call and kept in static fields, so getAppContext must
 * already return a non-null context before those two are first used.
 */
package com.drarelio.location.device;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AppUtils {

    public static boolean debug = false;

    public static Context getAppContext() {
        return AppContext.appContext;
    }

    /**
     * Returns true only when a running process named exactly like the package has foreground
     * importance; a missing context, a null process list or any exception all give false.
     */
    public static boolean isAppInForeground() {
        boolean isForeground = false;
        ActivityManager activityManager;
        try {
            if (getAppContext() != null) {
                activityManager = (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            } else {
                return isForeground;
            }
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (null != appProcesses) {
                String packageName = getAppContext().getPackageName();
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && appProcess.processName.equals(packageName)) {
                        isForeground = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return isForeground;
    }

    /**
     * Filled lazily by getMainProcessName and never reset afterwards.
     */
    private static String cachedProcessName = null;

    public static String getMainProcessName() {
        if (cachedProcessName == null) {
            cachedProcessName = getAppContext().getPackageName();
            // Keeps the text before the last colon, so a name such as "app:remote" becomes "app";
            // a name without a colon is kept whole.
            if (cachedProcessName.indexOf(":") >= 0) {
                cachedProcessName = cachedProcessName.substring(0, cachedProcessName.lastIndexOf(":"));
            }
        }

        return cachedProcessName;
    }


    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Finds the running-process entry whose pid equals this process's pid; returns null when there
     * is no ActivityManager, the query throws, or no entry matches.
     */
    public static String getCurrentProcessName(Context context) {
        int p = android.os.Process.myPid();
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> runningApps = null;
            try{
                runningApps = am.getRunningAppProcesses();
            }catch (Exception e){
                LocationLogger.getInstance().log(e);
            }
            if (null != runningApps) {
                for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                    if (procInfo.pid == p) {
                        processName = procInfo.processName;
                        break;
                    }
                }
            }
        }

        return processName;
    }

    public static boolean isMainProcess() {
        String processName = getCurrentProcessName(getAppContext());

        // A null or empty name, meaning the lookup failed, counts as not the main process.
        if (TextUtils.isEmpty(processName)) {
            return false;
        }

        return processName.equals(getAppContext().getPackageName());
    }

    /**
     * 判断是否运行在主线程
     */
    public static boolean isMainThread() {
        Looper myLooper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();
        LocationLogger.getInstance().log("isRunningInMainThread myLooper=" + myLooper + ", mainLooper=" + mainLooper);
        // Compared by identity because each thread has at most one Looper.
        return myLooper == mainLooper;
    }

    public static Handler getMainHandler() {
        return AppContext.mainHandler;
    }

    /**
     * Cached after the first lookup so later calls skip the context.
     */
    private static ContentResolver contentResolver = null;

    public static ContentResolver getContentResolver() {

        if (contentResolver == null) {
            contentResolver = getAppContext().getContentResolver();
        }
        return contentResolver;
    }


}
