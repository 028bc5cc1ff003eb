/*
 * Stores the encrypt type that the server asks for in a 400 auth error. Reads go to MemoryCache
 * first and fall back to FeaturePreferences, and writes update both stores.
 */
package com.talvetra.molive.im.sauthv2;

import com.talvetra.honeyapp.foundation.cache.MemoryCache;
import com.talvetra.honeyapp.preferences.FeaturePreferences;

public class EncryptTypeStore {

    static EncryptTypeStore instance = null;

    private EncryptTypeStore() {

    }

    public static EncryptTypeStore getInstance() {
        if (instance == null) {
            instance = new EncryptTypeStore();
        }
        return instance;
    }

    public int getEncryptType() {
        int encryptType = 0;
        // A cached value takes precedence over the preferences.
        if (MemoryCache.contains("sauthencrypttype")) {
            encryptType = (Integer) MemoryCache.get("sauthencrypttype");
        } else {
            // With no saved preference the type is 0, and this value is cached so later reads skip
            // the preferences.
            encryptType = FeaturePreferences.getInt("sauthencrypttype", 0);
            MemoryCache.put("sauthencrypttype", encryptType);
        }
        return encryptType;
    }

    public void setEncryptType(int encryptType) {
        // Both stores are written, so the value lasts across restarts and the cache stays
        // consistent.
        MemoryCache.put("sauthencrypttype", encryptType);
        FeaturePreferences.putInt("sauthencrypttype", encryptType);
    }

}
