/*
 * Appends one JSON record to the log file on a background thread under FileLogger's write lock.
 * The file holds a single JSON array that is read whole, extended by one element and rewritten
 * whole. Once the array reaches the batch size, the limit flag is committed so that shouldUpload
 * can allow an upload.
 */
package com.talvetra.honeyapp.statistic.log;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talvetra.honeyapp.StorageDirs;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

final class WriteTask implements Runnable {

    private final FileLogger manager;
    private final JSONObject json;

    private WriteTask(FileLogger manager, JSONObject json) {
        this.manager = manager;
        this.json = json;
    }

    public static Runnable create(FileLogger manager, JSONObject json) {
        return new WriteTask(manager, json);
    }

    @Override
    public void run() {

        manager.fileLock.writeLock().lock();
        File file = null;
        try {
            file = StorageDirs.getHoneyLogFile();

            if (!file.exists()) {
                file.createNewFile();
            }

            // 文件过大时直接删除
            if (file.length() > 20480L) {
                file.delete();
                return;
            }

            String content = manager.readFile(file);

            JSONArray array = null;
            // A new or empty file, or a failed read, starts a fresh array.
            if (TextUtils.isEmpty(content)) {
                array = new JSONArray();
            } else {
                array = new JSONArray(content);
            }

            array.put(json);
            manager.log.log("yjl:log content = " + json.toString());
            manager.log.log("yjl:log size = " + array.length());
            manager.writeFile(array.toString(), file);

            manager.log.log("yjl:log limit = " + manager.uploadLimit);
            // E.g. with uploadLimit 50, the 50th record sets the flag, and it stays set until
            // onUploadSuccess clears it.
            if (array.length() >= manager.uploadLimit) {
                SharedPreferences.Editor editor = manager.prefs.edit();
                editor.putBoolean("honey_log_upload_limit", true);
                editor.commit();
            }

        } catch (Exception e) {
            manager.log.log(e);
            // Any failure, including content that does not parse as a JSON array, deletes the
            // whole file so later writes start from an empty array; the records already in it are
            // lost.
            if (file != null && file.exists()) {
                file.delete();
            }
        } finally {
            manager.fileLock.writeLock().unlock();
        }
    }

}
