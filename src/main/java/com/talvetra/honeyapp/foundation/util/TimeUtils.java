package com.talvetra.honeyapp.foundation.util;

import java.util.Date;

/**
 * Server timestamps (seconds) as dates, and how long ago something happened; DateFormatter does
 * the work.
 */
public class TimeUtils {

    public static Date toDate(long seconds) {
        return DateFormatter.toDate(seconds);
    }

    public static String getTimeInterval(Date then, Date now) {
        return DateFormatter.getRelativeTime(then, now);
    }
}
