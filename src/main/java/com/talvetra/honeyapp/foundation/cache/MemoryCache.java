/*
 * Process-wide key-value cache in one static concurrent map, shared by every caller and thread
 * until a key is removed.
 */
package com.talvetra.honeyapp.foundation.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Values kept for the life of the process (null values are not stored).
 */
public class MemoryCache {

    private static final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    /**
     * ConcurrentHashMap rejects null values, so putting null removes the key instead, and contains
     * then returns false.
     */
    public static void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public static Object get(String key) {
        return values.get(key);
    }

    public static boolean contains(String key) {
        return values.containsKey(key);
    }

    public static void remove(String key) {
        values.remove(key);
    }
}
