/*
 * Collects key-value pairs in insertion order and joins them into an encoded query string.
 */
package com.talvetra.honeyapp.router;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The query of a router URL: values in the order put, encoded by build().
 */
public class UrlParams {

    private final Map<String, String> values = new LinkedHashMap<>();

    public UrlParams put(String key, Object value) {
        // A null value becomes "null". Putting a key again replaces its value but keeps its first
        // position.
        values.put(key, String.valueOf(value));
        return this;
    }

    public String build() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // For example a=1 and b="x y" give "a=1&b=x%20y", and no pairs give "".
            sb.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
        }
        return sb.toString();
    }
}
