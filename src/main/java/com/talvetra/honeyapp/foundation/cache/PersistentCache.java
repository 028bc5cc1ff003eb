/*
 * Implements CacheStore by passing each call to PersistentStore under the given key. get and put
 * run under a read-write lock that belongs to this instance and print any exception instead of
 * throwing it; isValid and clear call through without locking.
 */
package com.talvetra.honeyapp.foundation.cache;

import android.support.annotation.Nullable;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PersistentCache<T> implements CacheStore<T> {
    private String key = "";
    protected ReadWriteLock lock = new ReentrantReadWriteLock();
    protected Lock readLock = lock.readLock();
    protected Lock writeLock = lock.writeLock();

    public PersistentCache(String key) {
        this.key = key;
    }

    @Nullable
    @Override
    public T get() {
        readLock.lock();

        try {
            // The cast is unchecked, so a stored value of another type shows up as a
            // ClassCastException at the caller, not here.
            return (T) PersistentStore.get(key);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            readLock.unlock();
        }

        return null;
    }

    @Override
    public void put(T value) {
        writeLock.lock();

        try {
            PersistentStore.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public boolean isValid() {
        return PersistentStore.isValid(key);
    }

    @Override
    public void clear() {
        PersistentStore.remove(key);
    }
}
