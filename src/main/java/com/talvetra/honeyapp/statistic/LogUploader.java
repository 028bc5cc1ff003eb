/*
 * Keeps statistics records in a local database and posts them in batches. addLog builds a record's
 * body, gives it an increasing timestamp, stores it and then calls upload. upload reads every row
 * stamped up to now and sends them only when the network is up and either the row count reaches
 * uploadCount or uploadDelay has passed since the last record; otherwise it reschedules itself
 * through the handler. Rows are deleted only after the server reports success, so a failed post
 * leaves them for a later try.
 */
package com.talvetra.honeyapp.statistic;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.LogClientPerformanceRequest;
import com.talvetra.honeyapp.db.DBHelperFactory;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.preferences.FeaturePreferences;
import com.talvetra.molive.account.UserManager;

import java.util.List;

public class LogUploader {

    private static LogUploader instance;

    TaggedLogger logger = new TaggedLogger(this);


    /**
     * Reads saved settings on first use; the delay is in milliseconds, defaulting to ten seconds,
     * and the count defaults to 500.
     */
    private LogUploader() {
        uploadEnabled = FeaturePreferences.getBoolean("log_need_upload", true);
        uploadDelay = FeaturePreferences.getInt("log_need_delay", 10000);
        uploadCount = FeaturePreferences.getInt("log_need_count", 500);
    }

    private boolean uploadEnabled = false;
    /**
     * Elapsed-realtime of the latest addLog; -1 until the first record, which stops the time rule
     * in shouldUpload from firing before anything is logged.
     */
    private long lastRecordTime = -1;
    private int uploadDelay = 10000;
    private int uploadCount = 500;

    /**
     * Takes seconds and stores milliseconds, e.g. 15 becomes 15000 in both the field and the
     * preference.
     */
    public static void setDelay(int delay) {
        delay = delay * 1000;
        getInstance().uploadDelay = delay;
        FeaturePreferences.putInt("log_need_delay", delay);
    }

    public static void setCount(int count) {
        getInstance().uploadCount = count;
        FeaturePreferences.putInt("log_need_count", count);
    }

    /**
     * Creates the single instance under a class lock, so concurrent first calls still build only
     * one.
     */
    public static LogUploader getInstance() {
        synchronized (LogUploader.class) {
            if (instance == null) {
                instance = new LogUploader();
            }
            return instance;
        }
    }


    private static DBHelperFactory.FlowLogHelper getLogHelper() {
        return DBHelperFactory.getFlowLogHelper();
    }

    private static long lastLogTimestamp = 0;

    /**
     * Returns wall-clock time, moved to one past the last value when the clock has not advanced or
     * went back; two calls within millisecond 1000 return 1000 and 1001. Synchronized so
     * concurrent addLog calls never share a key.
     */
    private static synchronized long nextLogTimestamp() {
        long now = System.currentTimeMillis();
        if (now <= lastLogTimestamp) {
            now = lastLogTimestamp + 1;
        }
        lastLogTimestamp = now;
        return now;
    }

    /**
     * what 0 is the retry timer that upload posts; other values are ignored.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    upload();
                    break;
            }
        }

    };


    /////////////////////////////////////////////////////////////////////////////////////////////
    //                 外部方法
    /////////////////////////////////////////////////////////////////////////////////////////////

    public static void addLog(FlowEntityWrapper.SerializeLogger log)
    {
        // Runs before the record is logged and stored, so records that fill fields instead of
        // calling setBody have a body by then.
        log.onSetBody();
        log.timestamp = nextLogTimestamp();
        getInstance().logger.debug((Object) ("yjl:json = "+log.toString()));
        getLogHelper().insert(log);
        // Set after the insert; the time rule in shouldUpload measures from here.
        getInstance().lastRecordTime = SystemClock.elapsedRealtime();
        // Each new record triggers a check, which restarts the retry timer when nothing is sent.
        upload();
    }

    /**
     * With no network it returns false whatever the count; otherwise true when curCount reaches
     * uploadCount or at least uploadDelay ms have elapsed since the last record. With 500 and
     * 10000, 120 rows last logged 12 s ago upload, while 120 rows logged 3 s ago wait.
     */
    public static boolean shouldUpload(int curCount)
    {
        boolean isNetWorkUploadAvailable = DeviceInfoUtil.isNetworkAvailable();
        boolean isCountSuit = false;
        boolean isTimeSuit = false;
        if (isNetWorkUploadAvailable) {
            if (curCount >= getInstance().uploadCount) {
                isCountSuit = true;
            } else if (getInstance().lastRecordTime >= 0 && SystemClock.elapsedRealtime() - getInstance().lastRecordTime >= getInstance().uploadDelay) {
                isTimeSuit = true;
            }
        }
        return isCountSuit || isTimeSuit;
    }

    public synchronized static void upload()
    {
        Log.i("yjlrequestLog","uploadLog");
        // One cutoff serves both to select rows and, on success, to delete them, so rows stamped
        // after it are kept by this batch's delete.
        String time = String.valueOf(System.currentTimeMillis());
        List<FlowEntityWrapper.SerializeLogger> logLst = getLogHelper().findByModelCondition("timestamp <= ?", time);
        if (!shouldUpload(logLst.size())) {
            //没命中条件，在延迟的时候重试
            getInstance().handler.removeCallbacksAndMessages(null);
            getInstance().handler.sendEmptyMessageDelayed(0, getInstance().uploadDelay);
            return;
        } else {
            String json = getInstance().toJson(logLst);
            // An empty list gives an empty string, and then nothing is posted and no retry is
            // queued.
            if (!TextUtils.isEmpty(json)) {
                getInstance().handler.removeCallbacksAndMessages(null);
                getInstance().postLogs(time, json);
            }
        }
    }

    private void postLogs(final String timestamp, String logJsonStr) {
        Log.i("yjlrequestLog","yjl:requestLog fr = "+ UserManager.getInstance().getUserId()+" , json = "+logJsonStr);
        LogClientPerformanceRequest request = new LogClientPerformanceRequest(UserManager.getInstance().getUserId(), logJsonStr);
        request.holdBy(null).post(new ApiCallback() {
            @Override
            public void onSuccess(ApiBean bean) {
                super.onSuccess(bean);
                // Deletes only rows at or before this batch's cutoff.
                int delete = getLogHelper().deleteByFilter("timestamp <= ?", new String[]{timestamp});
                Log.i("yjlrequestLog","delete = "+delete);

            }

            // On failure the rows stay stored and a later upload picks them up again.
            @Override
            public void onError(int errcode, String error) {
                super.onError(errcode, error);
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }

    public String toJson(List<FlowEntityWrapper.SerializeLogger> logs) {
        // Null or empty input gives an empty string; otherwise a JSON array with only the Expose
        // fields of each record.
        if(logs == null || logs.size() == 0) {
            return "";
        }

        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(logs);
    }

}
