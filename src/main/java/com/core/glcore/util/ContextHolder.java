/*
 * Keeps one Context in a public static field; each setContext call replaces it.
 */
package com.core.glcore.util;

import android.content.Context;

public class ContextHolder {
    public static Context context;

    public static void setContext(Context context) {
        ContextHolder.context = context;
    }
}
