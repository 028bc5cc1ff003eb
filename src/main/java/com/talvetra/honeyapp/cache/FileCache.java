/*
 * Keeps one value per key as a Java-serialized file in the user directory, and stores the write
 * time in PrefsStore under the same key. put stamps the time at once and writes the file on a
 * background executor, so exists can report true before get returns the new data. exists judges
 * validity only from that timestamp and validTime, not from whether the file is present. Each
 * instance has its own read-write lock to order get, writeFile and the background delete. Two
 * instances with the same key do not share that lock.
 */
package com.talvetra.honeyapp.cache;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.foundation.util.IoUtils;
import com.talvetra.honeyapp.foundation.util.PrefsStore;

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

public class FileCache<T> implements Cache<T> {

    /**
     * Each of these keys names both the file and the timestamp preference.
     */
    public static final String LIST_HOME_KEY = "KEY_LIST_HOME";
    public static final String MENU_HOME_KEY = "KEY_MENU_HOME";

    public static final String HOME_LIST_RECOMMEND_KEY = "KEY_HOME_LIST_RECOMMEND";
    public static final String HOME_LIST_NEARBY_KEY = "KEY_HOME_LIST_NEARBY";
    public static final String HOME_LIST_NEW_KEY = "KEY_HOME_LIST_NEW";

    TaggedLogger log = new TaggedLogger(this);

    protected String key = "";
    /**
     * validTime is in milliseconds, because exists compares it with a difference of
     * currentTimeMillis values. With 0, an entry counts as valid only in the same millisecond it
     * was stamped.
     */
    protected long validTime = 0;

    protected ReadWriteLock rwLock;
    protected Lock readLock;
    protected Lock writeLock;

    protected Gson gson;


    public FileCache(String key, long validTime) {
        rwLock = new ReentrantReadWriteLock();
        readLock = rwLock.readLock();
        writeLock = rwLock.writeLock();
        this.key = key;
        this.validTime = validTime;
        gson = new Gson();
    }

    @Override
    @Nullable
    public T get() {
        T result = null;
        readLock.lock();
        ObjectInputStream ois = null;
        try {
            // A missing file gives null, the same result as a failed read. The finally block still
            // releases the read lock.
            File file = new File(StorageDirs.getUserDir(), key);
            if (!file.exists()) {
                return result;
            }
            ois = new ObjectInputStream(new FileInputStream(file));
            // The cast to T is erased at runtime, so a stored object of another type fails where
            // the caller uses it, not here.
            result = (T) ois.readObject();
        } catch (Exception e) {
            // Any failure, such as a corrupt file or a class that can't be found, is printed, and
            // get returns null.
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(ois);
            readLock.unlock();
        }
        return result;
    }

    @Override
    public void put(final T data) {
        // The write runs on the RIGHT_NOW executor, so put returns before the file is written, and
        // a get right after it may still read the old content.
        ThreadManager.getExecutor(ThreadManager.ExecutorType.RIGHT_NOW).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    writeFile(data);
                } catch (Exception e) {
                    log.error(e);
                }
            }
        });

        // The timestamp is stamped on the calling thread, before the background write runs and
        // whatever its outcome.
        PrefsStore.getInstance().put(key, System.currentTimeMillis());
    }

    /**
     * Uses this instance's Gson. The file itself is written with Java serialization, not JSON.
     */
    public String toJson(T data) {
        return gson.toJson(data);
    }

    protected void writeFile(T data) {
        // Holding the write lock keeps get from reading a file while it is being written.
        writeLock.lock();
        ObjectOutputStream oos = null;
        try {
            File file = new File(StorageDirs.getUserDir(), key);
            if (!file.exists()) {
                file.createNewFile();
            }
            oos = new ObjectOutputStream(new FileOutputStream(file));
            // data and everything it references must be Serializable. Otherwise
            // NotSerializableException is thrown, caught as IOException and printed.
            oos.writeObject(data);
            oos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream on the path where writeObject throws before the explicit close is
            // reached.
            IoUtils.closeQuietly(oos);
            writeLock.unlock();
        }
    }

    // valid while the last write is not in the future and no older than validTime
    @Override
    public boolean exists() {
        // The stamp is 0 if the key was never written or was removed, and that reads as expired
        // for any realistic validTime. For example, with validTime 3600000 (one hour), a write
        // 600000 ms ago gives 600000 <= 3600000, which is true.
        long updateTime = PrefsStore.getInstance().getLong(key, 0l);
        return updateTime <= System.currentTimeMillis() && (System.currentTimeMillis() - updateTime <= validTime);
    }

    @Override
    public void remove() {
        // The file is deleted asynchronously. The timestamp is reset at once, so exists() turns
        // false afterwards.
        PrefsStore.getInstance().put(key, 0L);
        ThreadManager.getExecutor(ThreadManager.ExecutorType.RIGHT_NOW).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The write lock makes the delete wait for any get or writeFile still in
                    // progress on this instance.
                    writeLock.lock();
                    File file = new File(StorageDirs.getUserDir(), key);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    log.error(e);
                } finally {
                    writeLock.unlock();
                }
            }
        });
    }

    /**
     * Milliseconds of the last put, or 0 if the key was never written or after remove.
     */
    public long getUpdateTime() {
        return PrefsStore.getInstance().getLong(key, 0l);
    }
}
