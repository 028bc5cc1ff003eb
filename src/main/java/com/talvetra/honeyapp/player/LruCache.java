/*
 * Wraps a LinkedHashMap kept in access order, so reads count as use and entries past maxSize are
 * evicted; every method is synchronized on the cache.
 */
package com.talvetra.honeyapp.player;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps at most maxSize entries; adding one more drops the least recently used.
 */
public class LruCache<K, V> {
    private final LinkedHashMap<K, V> map;

    public LruCache(final int maxSize) {
        // Access order means get also reorders the map, which is why reads are synchronized as
        // well. With maxSize 2, the steps put a, put b, get a, put c evict b.
        map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized V put(K key, V value) {
        return map.put(key, value);
    }

    public synchronized boolean containsKey(K key) {
        return map.containsKey(key);
    }

    public synchronized V remove(K key) {
        return map.remove(key);
    }

    public synchronized void clear() {
        map.clear();
    }
}
