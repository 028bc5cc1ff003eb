/*
 * Closes streams and swallows IOException, for finally blocks where a close failure must not hide
 * the earlier result or exception.
 */
package com.talvetra.honeyapp.foundation.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closing streams.
 */
public class IoUtils {

    /** Closes, ignoring null and any IOException. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }
}
