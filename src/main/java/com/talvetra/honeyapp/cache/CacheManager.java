/*
 * A process-wide string cache backed by a Guava LoadingCache. It holds at most 1000 entries, and
 * each entry is evicted five hours after its last access. A miss is filled by the Loader given to
 * setLoader. The loader field is read at load time, so setting a loader later affects only later
 * misses. With no loader set, a miss yields an empty string, and that empty string is cached like
 * any other value.
 */
package com.talvetra.honeyapp.cache;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class CacheManager {

    private LoadingCache<String, String> cache;
    private Loader loader;

    /**
     * A lazy holder: INSTANCE is built the first time getInstance touches this class. The public
     * constructor still allows other instances, and those do not share entries with this one.
     */
    private static class Holder {
        private static CacheManager INSTANCE = new CacheManager();
    }

    public static CacheManager getInstance() {
        return Holder.INSTANCE;
    }

    public CacheManager() {
        cache = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .expireAfterAccess(5, TimeUnit.HOURS)
            .build(new CacheLoader<String, String>() {

                @Override
                public String load(String s) throws Exception {
                    // Guava rejects a null result with InvalidCacheLoadException, so a Loader must
                    // return a non-null string.
                    if (loader != null) {
                        return loader.load(s);
                    }
                    return "";
                }
            });
    }

    public interface Loader {
        public String load(String key);
    }

    public void setLoader(Loader loader) {
        this.loader = loader;
    }

    public void put(String key, String value) {
        cache.put(key, value);
    }

    /**
     * A checked exception thrown while loading reaches the caller wrapped in ExecutionException. A
     * hit, or a value stored with put, returns without calling the loader.
     */
    public String get(String key) throws ExecutionException {
        return cache.get(key);
    }
}
