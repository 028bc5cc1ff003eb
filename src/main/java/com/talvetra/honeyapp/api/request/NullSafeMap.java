/*
 * A raw HashMap whose put casts the key and value to String and stores a null key or value as an
 * empty string.
 */
package com.talvetra.honeyapp.api.request;

import java.util.HashMap;

public class NullSafeMap extends HashMap {

    @Override
    public Object put(Object key, Object value) {
        return putNonNull((String) key, (String)value);
    }

    public String putNonNull(String key, String value) {
        if (key == null)
            key = "";
        if (value == null)
            value = "";
        return (String)super.put(key, value);
    }
}
