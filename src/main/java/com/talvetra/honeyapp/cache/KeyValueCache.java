/*
 * A single-key cache over PersistentStore, with the key fixed at construction. get and put run
 * under this instance's read-write lock and swallow exceptions; get then yields null. exists and
 * remove call the store directly, without the lock, and nothing expires.
 */
package com.talvetra.honeyapp.cache;

import android.support.annotation.Nullable;

import com.talvetra.honeyapp.foundation.cache.PersistentStore;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class KeyValueCache<T> implements Cache<T> {

    private String key = "";

    protected ReadWriteLock rwLock;
    protected Lock readLock;
    protected Lock writeLock;

    public KeyValueCache(String key) {
        rwLock = new ReentrantReadWriteLock();
        readLock = rwLock.readLock();
        writeLock = rwLock.writeLock();
        this.key = key;
    }

    @Override
    @Nullable
    public T get() {
        T result = null;
        readLock.lock();
        try {
            // The cast is erased at runtime, so a value of the wrong type fails at the caller's
            // use.
            result = (T) PersistentStore.get(this.key);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            readLock.unlock();
        }
        return result;
    }

    @Override
    public void put(T data) {
        writeLock.lock();
        try {
            // Store errors are printed and dropped, so the caller cannot tell that a put failed.
            PersistentStore.put(this.key, data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public boolean exists() {
        boolean result = PersistentStore.contains(this.key);
        return result;
    }

    @Override
    public void remove() {
        PersistentStore.remove(this.key);
    }
}
