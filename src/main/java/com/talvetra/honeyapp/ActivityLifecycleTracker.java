/*
 * Tracks each activity's lifecycle so registered listeners learn when the app goes to the
 * background or comes back to the foreground. Each created activity gets a record keyed by its
 * class name and hash. The record is marked resumed on resume, not resumed on pause, and removed
 * on destroy. A pause schedules a check on a shared timer one second later, and a resume within
 * that second cancels it; otherwise the check sends onBackground to every listener if any record
 * is not resumed. A stop while another app's activity is on top sets a flag that makes the next
 * resume send onForeground.
 */
package com.talvetra.honeyapp;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.talvetra.framework.utils.TaggedLogger;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 监视所有activity的生命周期，并据此通知监听者应用的前后台变化
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Keyed by describeObject(activity); entries live from onActivityCreated to
     * onActivityDestroyed, and the background check scans their resumed flags.
     */
    public static final Map<String, AppManager.ActivityRecord> activityRecords = new ConcurrentHashMap<>();
    /**
     * Set on each resume and cleared only when the activity it names is destroyed, so it can keep
     * pointing at a paused activity.
     */
    public static String currentActivityKey;
    private static final int CHECK_DELAY_MS = 1000;
    /**
     * Set in onActivityStopped, then read and reset by the next onActivityResumed; only that
     * resume path turns it into an onForeground call.
     */
    private boolean stoppedForBackground;
    private static Map<String, AppStateListener> listeners = new ConcurrentHashMap<>();

    //后台检测
    private static Timer timer = new Timer();
    /**
     * At most one check is pending at a time, because scheduling cancels the previous task and any
     * resume cancels it too.
     */
    private static BackgroundCheckTask pendingCheckTask = null;

    TaggedLogger log = new TaggedLogger(this);

    public ActivityLifecycleTracker() {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        log.debug("activityCreated " + describeObject(activity));
        activityRecords.put(describeObject(activity), new AppManager.ActivityRecord(activity, false));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        log.debug("onActivityStarted ");
    }

    @Override
    public void onActivityResumed(Activity activity) {

        log.debug("onActivityResumed " + describeObject(activity));
        // Relies on onActivityCreated having stored a record for this activity, since there is no
        // null check here.
        activityRecords.get(describeObject(activity)).resumed = true;
        currentActivityKey = describeObject(activity);
        // Passing the flag from the last stop means onForeground fires only after a stop with
        // another app on top; in either case the pending background check is cancelled.
        dispatchForegroundState(stoppedForBackground);
        stoppedForBackground = false;
    }

    @Override
    public void onActivityPaused(Activity activity) {

        //onPause happen before starting new Activity.
        log.debug("onActivityPaused " + describeObject(activity));
        AppManager.ActivityRecord record = activityRecords.get(describeObject(activity));
        if (record != null) {
            record.resumed = false;
        }
        //由于先被paused, ，什么时候真正回到桌面？需要在下一个activity的onResume之后再观测，
        // 1,如果回到桌面，那么onStoped将被调用
        // 2 ,如果跳转到另外一个Activity，则onResume被调用。不论是哪一种， 一定有一个onResume方法紧随其后！
        scheduleBackgroundCheck();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        log.debug("onActivityStopped ");
        if (DeviceInfoUtil.isTopActivityOtherApp(activity)) {
            stoppedForBackground = true;
        }else {
            stoppedForBackground = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        log.debug("onActivityDestroyed " + describeObject(activity));
        // Clears the current key only when it names this same activity instance, so destroying
        // some other activity leaves the current one in place.
        if (currentActivityKey != null) {
            AppManager.ActivityRecord record = activityRecords.get(currentActivityKey);
            if (record != null && record.activity == activity) {
                currentActivityKey = null;
            }
        }
        activityRecords.remove(describeObject(activity));
    }

    public static Activity getResumedActivity() {
        if (activityRecords == null ||
                TextUtils.isEmpty(currentActivityKey) ||
                !activityRecords.containsKey(currentActivityKey)) {
            return null;
        }
        AppManager.ActivityRecord record = activityRecords.get(currentActivityKey);
        return record.activity;
    }

    /**
     * A true argument calls onForeground on every listener; both cases cancel any pending
     * background check.
     */
    public static void dispatchForegroundState(boolean isApplicationBroughtToBackground) {
        if (isApplicationBroughtToBackground) {
            for (AppStateListener listener : listeners.values()) {
                listener.onForeground();
            }
        }
        cancelPendingCheck();
    }

    public static void scheduleBackgroundCheck() {
        schedulePendingCheck(new BackgroundCheckTask());
    }

    public static void addListener(String className, AppStateListener listener) {
        listeners.put(className, listener);
    }

    public static void removeListener(String className) {
        try {
            listeners.remove(className);
        } catch (Throwable th) {
            TaggedLogger.getDefault().error(th);
        }
    }

    /**
     * purge removes the cancelled task from the timer's queue.
     */
    private static void cancelPendingCheck() {
        if (pendingCheckTask != null) {
            pendingCheckTask.cancel();
            pendingCheckTask = null;
            timer.purge();
        }
    }

    private static void schedulePendingCheck(BackgroundCheckTask task) {
        cancelPendingCheck();
        pendingCheckTask = task;
        timer.schedule(pendingCheckTask, CHECK_DELAY_MS);
    }


    private static class BackgroundCheckTask extends TimerTask {

        @Override
        public void run() {

            boolean shouldNotify = false;
            //只要有一个activity不处于resumed状态，就通知进入后台
            synchronized (activityRecords) {
                for (AppManager.ActivityRecord activityLifecycleRecord : activityRecords.values()) {
                    if (!activityLifecycleRecord.resumed) {
                        shouldNotify = true;
                        break;
                    }
                }
            }
            if (shouldNotify) {
                for (AppStateListener listener : listeners.values()) {
                    listener.onBackground();
                }
            }
        }
    }

    public interface AppStateListener {
        void onBackground();

        void onForeground();
    }


    private static String describeObject(Object object) {
        return object.getClass().getName() + "@" + Integer.toHexString(object.hashCode());
    }
}
