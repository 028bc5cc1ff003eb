package com.optimizely.core;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Factory to handle creating an instance of the supported implementation of KeyValueStore.
 * Currently there is only one supported implementation so this will always return a
 * SharedPreferenceStore.
 */
public class KeyValueStoreFactory {
    /**
     * Every call returns a new SharedPreferenceStore for the given context; nothing is cached.
     */
    @NonNull
    public static KeyValueStore create(@NonNull Context context) {
        return new SharedPreferenceStore(context);
    }
}
