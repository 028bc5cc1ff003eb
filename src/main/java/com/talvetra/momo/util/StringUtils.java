package com.talvetra.momo.util;

/**
 * String checks used by the Momo SDK.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
