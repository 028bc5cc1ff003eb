package com.optimizely.core;

import java.util.Map;

/**
 * Interface for getting and setting simple key-value data
 */
public interface KeyValueStore {

    /**
     * Returns a Map containing a list of key-value pairs.
     * @return Map containing a list of key-value pairs
     */
    Map<String, ?> getAll();

    /**
     * Retrieve a String value from the preferences, if it exists.
     * @param key Name of the preference to retrieve
     * @param defaultValue Value to return if this preference does not exist
     * @return String value if it exists, default value otherwise
     */
    String getString(String key, String defaultValue);

    /**
     * Retrieve an Integer value from the preferences, if it exists.
     * @param key Name of the preference to retrieve
     * @param defaultValue Value to return if this preference does not exist
     * @return Integer value if it exists, default value otherwise
     */
    int getInt(String key, int defaultValue);

    /**
     * Retrieve a Long value from the preferences, if it exists.
     * @param key Name of the preference to retrieve
     * @param defaultValue Value to return if this preference does not exist
     * @return Long value if it exists, default value otherwise
     */
    long getLong(String key, long defaultValue);

    /**
     * Retrieve a Float value from the preferences, if it exists.
     * @param key Name of the preference to retrieve
     * @param defaultValue Value to return if this preference does not exist
     * @return Float value if it exists, default value otherwise
     */
    float getFloat(String key, float defaultValue);

    /**
     * Retrieve a Boolean value from the preferences, if it exists.
     * @param key Name of the preference to retrieve
     * @param defaultValue Value to return if this preference does not exist
     * @return Boolean value if it exists, default value otherwise
     */
    boolean getBoolean(String key, boolean defaultValue);

    /**
     * Retrieve a Map of Strings value from the preferences, if it exists.
     *
     * @param key Name of the preference to retrieve
     * @return Map value
     */
    Map<String, String> getStringMap(String key);

    /**
     * Stores a String under key and returns whether the write succeeded. Read it back with
     * getString.
     */
    boolean putString(String key, String value);

    /**
     * Stores an int under key and returns whether the write succeeded. Read it back with getInt.
     */
    boolean putInt(String key, int value);

    /**
     * Stores a long under key and returns whether the write succeeded. Read it back with getLong.
     */
    boolean putLong(String key, long value);

    /**
     * Stores a float under key and returns whether the write succeeded. Read it back with
     * getFloat.
     */
    boolean putFloat(String key, float value);

    /**
     * Stores a boolean under key and returns whether the write succeeded. Read it back with
     * getBoolean.
     */
    boolean putBoolean(String key, boolean value);

    /**
     * Stores a whole String map under a single key, the counterpart of getStringMap. Returns
     * whether the write succeeded.
     */
    boolean putAll(String key, Map<String, String> mappings);

    /**
     * Removes a key-value pair from the store.
     * @param key Name of the preference to remove
     * @return Whether the removal succeeded
     */
    boolean remove(String key);

    /**
     * Remove all key-value pairs from the store.
     * @return Whether the store was cleared
     */
    boolean clear();

    /**
     * Retrieve a String value from the preferences, if it exists.
     * @param key Name of the preference to retrieve
     * @return String value
     */
    String getString(String key);

    /**
     * Retrieve an Integer value from the preferences, if it exists.
     * @param key Name of the preference to retrieve
     * @return Integer value
     */
    int getInt(String key);

    /**
     * Retrieve a Long value from the preferences, if it exists.
     * @param key Name of the preference to retrieve
     * @return Long value
     */
    long getLong(String key);

    /**
     * Retrieve a Float value from the preferences, if it exists.
     * @param key Name of the preference to retrieve
     * @return Float value
     */
    float getFloat(String key);

    /**
     * Retrieve a Boolean value from the preferences, if it exists.
     * @param key Name of the preference to retrieve
     * @return Boolean value
     */
    boolean getBoolean(String key);
    /**
     * Returns whether the chosen key exists.
     * @param key Name of the preference to look for
     * @return Whether the key exists in preferences
     */
    boolean contains(String key);
}
