/*
 * Keeps one value per key as a Java-serialized file in the user directory, and records in
 * FeaturePreferences, under the same key, when that value was last put. Reads run on the caller's
 * thread under the read lock. Writes and deletes are wrapped in PutTask and ClearTask, queued on
 * an executor, and take the write lock these fields share with the tasks. isValid compares the
 * stored timestamp with validMillis; clear removes only the file and leaves the timestamp, so it
 * does not change isValid.
 */
package com.talvetra.honeyapp.foundation.cache;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.foundation.util.IoUtils;
import com.talvetra.honeyapp.preferences.FeaturePreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 基于文件的缓存机制
 */
public class FileCache<T> implements CacheStore<T> {
    public static final String KEY_HOT_LISTS_PREFIX = "KEY_INDEX_HOT_LISTS_NEW_";
    public static final String KEY_NEWEST_LISTS = "KEY_NEW_INDEX_NEWEST_LISTS";
    public static final String KEY_NEARBY_LISTS = "KEY_NEW_INDEX_NEARBY_LISTS";
    public static final String KEY_RECOMMEND_LISTS = "KEY_INDEX_RECOMMEND_LISTS_NEW";
    public static final String KEY_DISCOVER_LISTS = "KEY_INDEX_DISCOVER_LISTS";

    TaggedLogger logger = new TaggedLogger(this);

    /**
     * The key is both the file name under the user directory and the timestamp entry in
     * FeaturePreferences.
     */
    protected String key = "";

    protected long validMillis = 0L;

    /**
     * Package-visible so that PutTask and ClearTask lock the same instance that get uses.
     */
    protected ReadWriteLock lock = new ReentrantReadWriteLock();

    protected Lock readLock = lock.readLock();

    protected Lock writeLock = lock.writeLock();

    protected Gson gson;

    public FileCache(String key, long validMillis) {
        this.key = key;
        this.validMillis = validMillis;
        gson = new Gson();
    }

    @Override
    @Nullable
    public T get() {
        readLock.lock();
        ObjectInputStream inputStream = null;
        T result = null;
        try {
            File file = new File(StorageDirs.getUserDir(), key);
            // A missing file returns null without scheduling a delete.
            if (!file.exists()) return null;
            inputStream = new ObjectInputStream(new FileInputStream(file));
            result = (T) inputStream.readObject();
        } catch (Exception e) {
            // Any read failure, such as a corrupt file, queues a delete and returns null. The
            // delete needs the write lock, so it waits until this read lock is released.
            clear();
        } finally {
            IoUtils.closeQuietly(inputStream);
            readLock.unlock();
        }
        return result;
    }

    @Override
    public void put(T value) {
        ThreadManager.getExecutor(ThreadManager.ExecutorType.RIGHT_NOW).execute(PutTask.create(this, value));
        // The timestamp is taken when the write is queued, not when the file is written.
        FeaturePreferences.putLong(key, System.currentTimeMillis());
    }

    public String toJson(T data) {
        return gson.toJson(data);
    }

    protected void writeToFile(T t) {
        writeLock.lock();
        ObjectOutputStream outputStream = null;
        try {
            File file = new File(StorageDirs.getUserDir(), key);
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream without append truncates the file, so each write replaces the
            // previous object; the value must be Serializable for writeObject to succeed.
            outputStream = new ObjectOutputStream(new FileOutputStream(file));
            outputStream.writeObject(t);
            outputStream.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            IoUtils.closeQuietly(outputStream);
            writeLock.unlock();
        }
    }

    @Override
    public boolean isValid() {
        long updateTime = FeaturePreferences.getLong(key, 0);
        // Valid only if the timestamp is not in the future and is at most validMillis old. With
        // validMillis 60000 and a put at time T, a check at T+30000 passes and one at T+90000
        // fails. A key that was never put reads as 0 and fails unless validMillis reaches the
        // current epoch time.
        return updateTime <= System.currentTimeMillis() && System.currentTimeMillis() - updateTime <= validMillis;
    }

    @Override
    public void clear() {
        ThreadManager.getExecutor(ThreadManager.ExecutorType.RIGHT_NOW).execute(ClearTask.create(this));
    }

    /**
     * Returns 0 when the key was never put.
     */
    public long getUpdateTime() {
        return FeaturePreferences.getLong(key, 0);
    }
}
