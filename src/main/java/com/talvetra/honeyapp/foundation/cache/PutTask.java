/*
 * Runnable queued by FileCache.put that writes one value to the cache's file through writeToFile,
 * which takes the write lock; any exception that escapes is logged with the cache's logger.
 */
package com.talvetra.honeyapp.foundation.cache;

final class PutTask implements Runnable {
    private final FileCache cache;
    private final Object value;

    private PutTask(FileCache cache, Object value) {
        this.cache = cache;
        this.value = value;
    }

    public static Runnable create(FileCache cache, Object value) {
        return new PutTask(cache, value);
    }

    @Override
    public void run() {
        try {
            cache.writeToFile(this.value);
        } catch (Exception e) {
            cache.logger.error(e);
        }
    }
}
