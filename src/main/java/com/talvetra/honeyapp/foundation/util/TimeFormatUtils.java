package com.talvetra.honeyapp.foundation.util;

import java.util.Locale;

/**
 * Durations as shown on the editor's blocks.
 */
public class TimeFormatUtils {

    /** Milliseconds as seconds with the given number of decimals: 3540 ms, 1 gives "3.5s". */
    public static String formatDuration(long millis, int decimals) {
        return String.format(Locale.US, "%." + decimals + "fs", millis / 1000f);
    }
}
