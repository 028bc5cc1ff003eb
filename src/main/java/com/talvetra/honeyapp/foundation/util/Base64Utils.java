/*
 * Thin wrappers over android.util.Base64 with NO_WRAP, so encoded output is a single line with no
 * line terminators.
 */
package com.talvetra.honeyapp.foundation.util;

import android.util.Base64;

/**
 * Base64 without line breaks.
 */
public class Base64Utils {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static String encodeToString(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
