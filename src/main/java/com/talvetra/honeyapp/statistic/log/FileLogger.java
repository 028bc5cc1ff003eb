/*
 * Records statistics events as JSON objects and hands them to background tasks that append them to
 * one log file and later upload it. logEvent builds a record from the current user and a
 * timestamp, queues a WriteTask, then calls upload(), which queues an UploadTask when shouldUpload
 * allows it. State shared with those tasks lives here: a per-user SharedPreferences file holding
 * the last upload time and the limit-reached and background flags, the batch size, and a
 * read-write lock whose write side both tasks take around the file. onUploadSuccess resets that
 * state and deletes the file.
 */
package com.talvetra.honeyapp.statistic.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.foundation.util.IoUtils;
import com.talvetra.honeyapp.foundation.util.StreamUtils;
import com.talvetra.molive.account.UserManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

public class FileLogger extends StatLogger {

    /**
     * The user id is read once, when the singleton is built, so the last upload time and the flags
     * are kept per user id as it was at construction.
     */
    private final String prefsName = "honeySPlog_" + UserManager.getInstance().getUserId();
    /**
     * Set lazily by getInstance.
     */
    static FileLogger instance = null;
    private final String uploadTimeKey = "honey_log_upload_time";
    /**
     * Holds the flag WriteTask raises when the batch is full, while uploadLimitCountKey holds the
     * batch size; WriteTask writes this flag by its literal string, so the two must stay equal.
     */
    private final String uploadLimitKey = "honey_log_upload_limit";
    private final String uploadBackgroundKey = "honey_log_upload_background";
    private final String uploadLimitCountKey = "honey_log_upload_limit_count";
    private final int defaultLimitCount = 50;
    /**
     * Batch size, the record count at which WriteTask raises the limit flag; starts at 50 and the
     * constructor replaces it with the stored value.
     */
    int uploadLimit = defaultLimitCount;

    TaggedLogger log = new TaggedLogger(this);
    SharedPreferences prefs = null;
    /**
     * Only the write side is used, by WriteTask and UploadTask, so appends and uploads of the log
     * file never overlap; readFile and writeFile take no lock themselves.
     */
    ReadWriteLock fileLock = new ReentrantReadWriteLock();

    private FileLogger() {
        prefs = DeviceInfoUtil.getAppContext()
                .getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        uploadLimit = prefs.getInt(uploadLimitCountKey, defaultLimitCount);
    }

    /**
     * Synchronized so that concurrent first callers build only one instance.
     */
    public static synchronized FileLogger getInstance() {
        if (instance == null) {
            instance = new FileLogger();
        }
        return instance;
    }

    @Override
    public void logEvent(String type, Map<String, String> args) {
        // 统计关闭或类型为空时不记录
        if (TextUtils.isEmpty(type) || getEnabledFlag() == 0) {
            return;
        }

        JSONObject jobj = buildLogJson(type, args);
        // A record is written only when buildLogJson produced fields.
        if (jobj != null && jobj.length() != 0) {
            log.debug("write to file for statEvent:" + type);
            // File work runs on the INNER executor, off the caller's thread; upload() is called
            // right after queueing, so its check can run before this record reaches the file.
            ThreadManager.getExecutor(ThreadManager.ExecutorType.INNER).execute(WriteTask.create(this, jobj));

            //检测是否需要上传
            log.log("yjl:log isneedUpload = " + shouldUpload());
            upload();
        }
    }

    /**
     * Builds one record with the type, login type, user id (EMPTY_VALUE when none) and a timestamp
     * in whole seconds; e.g. a call at 1,700,000,000,500 ms stores 1700000000. Exceptions are
     * swallowed, so a partly filled object can come back.
     */
    private JSONObject buildLogJson(String type, Map<String, String> args) {
        JSONObject jobj = null;
        if (TextUtils.isEmpty(type)) {
            return jobj;
        }

        try {
            jobj = new JSONObject();
            jobj.put(LOG_TYPE, type);
            jobj.put(USER_MODE, UserManager.getInstance().getLoginType());
            jobj.put(MOMO_ID, TextUtils.isEmpty(UserManager.getInstance().getUserId()) ? EMPTY_VALUE
                    : UserManager.getInstance().getUserId());
            jobj.put(TIMESTAMP, System.currentTimeMillis() / 1000);

            switch (type) {
                case GUIDE_CLOSE_TYPE: {

                }
            }

        } catch (JSONException e) {
        } catch (Throwable e) {
        }

        return jobj;
    }

    /**
     * Overwrites the file rather than appending, so callers pass the full JSON array, not one
     * record; errors are only logged, and the writer is closed in every case.
     */
    void writeFile(String content, File file) {
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            bw.write(content);
            bw.flush();

        } catch (Exception e) {
            log.log(e);
        } finally {
            IoUtils.close(bw);
        }
    }

    /**
     * Returns the whole file as text in the platform default charset; it returns "" when reading
     * throws and null when StreamUtils yields no bytes, and WriteTask treats both as an empty
     * array.
     */
    final String readFile(File file) {
        InputStream is = null;
        String content = "";

        try {
            is = new FileInputStream(file);

            byte[] bytes = StreamUtils.readBytes(is);
            if (bytes == null) {
                content = null;
            } else {
                content = new String(bytes);
            }
        } catch (Exception e) {
            log.log(e);
        } finally {
            IoUtils.close(is);
        }

        return content;
    }


    /**
     * 标记后台上报
     */
    @Override
    public void markBackground() {
        if (!(getEnabledFlag() != 0)) {
            return;
        }
        if (prefs == null) {
            prefs = DeviceInfoUtil.getAppContext()
                    .getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }

        // The flag is committed before upload() runs so that shouldUpload sees it; a background
        // mark still has to wait until more than a minute has passed since the last upload.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(uploadBackgroundKey, true);
        editor.commit();

        upload();
    }

    /**
     * 设置上报批量大小
     */
    @Override
    public void setUploadLimit(int limit) {
        // Kept in memory for WriteTask and in preferences for the constructor; no range check is
        // made, so a limit of 0 or less makes every write raise the limit flag.
        uploadLimit = limit;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(uploadLimitCountKey, uploadLimit);
        editor.commit();
    }

    @Override
    public void upload() {
        // This only decides whether to queue; UploadTask calls shouldUpload again under the write
        // lock before it sends anything.
        if (shouldUpload()) {
            ThreadManager.getExecutor(ThreadManager.ExecutorType.INNER).execute(UploadTask.create(this));
        }
    }

    final boolean shouldUpload() {

        if (getEnabledFlag() == 0) {
            return false;
        }

        // A missing upload time reads as 0, so on first use the span is the whole epoch time and
        // the hour rule passes.
        long logLastUploadTime = prefs.getLong(uploadTimeKey, 0);
        boolean mHasLimit = prefs.getBoolean(uploadLimitKey, false);
        boolean mHasBackground = prefs.getBoolean(uploadBackgroundKey, false);
        boolean result = false;
        // Math.abs lets a clock set backwards still yield a span; a last upload stored 5 minutes
        // in the future gives a span of 5 minutes.
        long span = Math.abs(System.currentTimeMillis() - logLastUploadTime);

        log.log("yjl:log limit = " +mHasLimit + " , background = " + mHasBackground + " , span = " + (span > MINUTE_MS) + " , abs = " + span);
        // 超过一小时、达到条数上限或切到后台，且距上次上传超过一分钟
        if ((span > HOUR_MS || mHasLimit || mHasBackground) && span > MINUTE_MS){
            // E.g. with the limit flag set, a last upload 30,000 ms ago is refused because that is
            // not over MINUTE_MS, while 90,000 ms ago passes; with no flag set the span must
            // exceed 3,600,000 ms.
            result = true;
            log.log("yjl:log result = " + result);
        }
        return result;
    }

    /**
     * UploadTask also calls this to drop an oversized file, so that path resets the timer and both
     * flags as if an upload had succeeded; the preferences are committed before the file is
     * deleted.
     */
    void onUploadSuccess(File file) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(uploadTimeKey, System.currentTimeMillis());
        editor.putBoolean(uploadLimitKey, false);
        editor.putBoolean(uploadBackgroundKey, false);
        editor.commit();

        //delete file
        file.delete();

    }

    /**
     * Returns a constant 1, so every getEnabledFlag() == 0 check in this class is false.
     */
    public static int getEnabledFlag() {
        return 1;
    }

}
