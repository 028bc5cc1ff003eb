package com.talvetra.honeyapp.foundation.util;

import android.content.res.Resources;

import com.talvetra.framework.R;
import com.talvetra.honeyapp.DeviceInfoUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as shown to the user, and the seconds-based server timestamps turned into dates.
 */
public class DateFormatter {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static String pattern(String pattern, Date date) {
        // SimpleDateFormat is not thread-safe, so each call makes its own.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public static String format(Date date) {
        return pattern("yyyy-MM-dd HH:mm:ss", date);
    }

    /** "yyyy-MM-dd" */
    public static String formatDate(Date date) {
        return pattern("yyyy-MM-dd", date);
    }

    /** "yyyy.MM.dd" */
    public static String formatFullDate(Date date) {
        return pattern("yyyy.MM.dd", date);
    }

    /** "HH:mm" */
    public static String formatTime(Date date) {
        return pattern("HH:mm", date);
    }

    /** "MM-dd HH:mm" */
    public static String formatDateTime(Date date) {
        return pattern("MM-dd HH:mm", date);
    }

    /** "MM-dd" */
    public static String formatMonthDay(Date date) {
        return pattern("MM-dd", date);
    }

    /** A server timestamp in seconds as a date. */
    public static Date toDate(long seconds) {
        return new Date(seconds * 1000L);
    }

    public static Date fromSeconds(long seconds) {
        return toDate(seconds);
    }

    public static Date fromTimestamp(long seconds) {
        return toDate(seconds);
    }

    /**
     * How long before {@code now} something happened: "just now" under a minute, then minutes,
     * hours and days, and the date itself from 7 days on.
     */
    public static String getRelativeTime(Date then, Date now) {
        long span = now.getTime() - then.getTime();
        Resources res = DeviceInfoUtil.getResources();
        if (span < MINUTE) {
            return res.getString(R.string.framework_time_just_now);
        } else if (span < HOUR) {
            return res.getString(R.string.framework_time_minutes_ago, (int) (span / MINUTE));
        } else if (span < DAY) {
            return res.getString(R.string.framework_time_hours_ago, (int) (span / HOUR));
        } else if (span < 7 * DAY) {
            return res.getString(R.string.framework_time_days_ago, (int) (span / DAY));
        }
        return formatDate(then);
    }

    public static String formatInterval(Date then, Date now) {
        return getRelativeTime(then, now);
    }

    public static String formatTimeSpan(Date then, Date now) {
        return getRelativeTime(then, now);
    }
}
