/*
 * Deletes the file backing one FileCache while holding that cache's write lock, so the delete
 * never overlaps a read or a write of the same key. FileCache.clear queues it on an executor, and
 * any failure, including one while taking the lock, is only logged.
 */
package com.talvetra.honeyapp.foundation.cache;

import com.talvetra.honeyapp.StorageDirs;

import java.io.File;

final class ClearTask implements Runnable {
    private final FileCache cache;

    private ClearTask(FileCache cache) {
        this.cache = cache;
    }

    public static Runnable create(FileCache cache) {
        return new ClearTask(cache);
    }

    @Override
    public void run() {
        try {
            cache.writeLock.lock();
            try {
                File file = new File(StorageDirs.getUserDir(), cache.key);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                cache.logger.error(e);
            } finally {
                cache.writeLock.unlock();
            }
        } catch (Exception e) {
            cache.logger.error(e);
        }
    }
}
