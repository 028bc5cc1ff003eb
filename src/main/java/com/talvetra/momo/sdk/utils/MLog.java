/*
 * Static logger that acts only while logOn is true. It stores each message as a LogRecord in
 * memory and also forwards it to android.util.Log at the same level. The stored records can later
 * be filtered by level or tag, formatted as text, written to a stream, or sent through an email
 * chooser. A separate timers table measures elapsed milliseconds between recordTime and
 * timeElapse. Logging is off by default, so without setLogOn(true) nothing is recorded and
 * timeElapse returns -1.
 */
package com.talvetra.momo.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class MLog {
	/**
	 * Within this class it is used only to report a failure inside email, which goes straight to
	 * android.util.Log regardless of logOn.
	 */
	public static final String TAG = "Debug";
    public static final String FILE_LOG = "mlog.txt";
    /**
     * Tag for the overloads that take no tag argument.
     */
    public static final String DEFAULT_TAG = "MOMO_SDK_LOG";

    /**
     * Maps a timer tag to its start time in milliseconds, stored as a boxed Long.
     */
    private static Hashtable timers = new Hashtable();
    /**
     * Every LogRecord in the order it was logged. The list only grows until reset() clears it.
     */
    private static ArrayList records = new ArrayList();
    private static boolean logOn = false;

    /**
     * One logged message with its creation time, level, tag and optional exception.
     */
    public static final class LogRecord {
        long time;
        int level;
        String tag;
        String message;
        Exception exception;

        public static final LogRecord create(String tag, int level, String message,
                                             Exception exception) {
            LogRecord record = new LogRecord();
            record.time = System.currentTimeMillis();
            record.level = level;
            record.tag = tag;
            record.message = message;
            record.exception = exception;
            return record;
        }

        /**
         * Example: tag "MOMO_SDK_LOG", message "x", no exception, includeTimestamp false and
         * includeTag true give "\n[MOMO_SDK_LOG]\nx\n\n".
         */
        public final String format(boolean includeTimestamp, boolean includeTag) {
            StringBuffer buffer = new StringBuffer();

            buffer.append('\n');
            if (includeTimestamp) {
                buffer.append('[');
                buffer.append(DateFormat.format("yyyy-MM-dd HH:mm:ss", time));
                buffer.append(']');
            }

            if (includeTag) {
                buffer.append('[');
                buffer.append(tag);
                buffer.append(']');
            }
            buffer.append('\n');
            buffer.append(message);
            buffer.append('\n');
            buffer.append('\n');
            if (exception != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                PrintWriter printWriter = new PrintWriter(baos);
                // The stack trace is printed into a byte buffer and decoded as UTF-8. If decoding
                // throws, the trace is left out and the rest of the text is kept.
                exception.printStackTrace(printWriter);
                printWriter.flush();
                try {
                    buffer.append(new String(baos.toByteArray(),
                            "utf-8"));
                } catch (Exception e) {
                }
            }

            return buffer.toString();
        }
    }

    /**
     * Concatenates each record's formatted text in list order. An empty list gives an empty
     * string.
     */
    private final static String formatRecords(ArrayList list, boolean includeTime,
                                              boolean includeTag) {
        StringBuffer buffer = new StringBuffer();
        for (Iterator it = list.iterator(); it.hasNext();) {
            final LogRecord record = (LogRecord) it.next();
            buffer.append(record.format(includeTime, includeTag));
        }
        return buffer.toString();
    }

    public final static void d(String message) {
        print(DEFAULT_TAG, Log.DEBUG, message);
    }

    public final static void d(String tag, String message) {
        print(tag, Log.DEBUG, message);
    }

    public final static void e(String message) {
        print(DEFAULT_TAG, Log.ERROR, message);
    }

    public final static void e(String tag, String message) {
        print(tag, Log.ERROR, message);
    }

    public final static void e(String tag, String message, Exception ex) {
        print(tag, Log.ERROR, message, ex);
    }

    public final static void email(final Context context, final String subject) {
        email(context, subject, getText());
    }

    /**
     * When external storage is mounted, the text is written to FILE_LOG at the storage root,
     * replacing any earlier file, and attached as a stream. Otherwise the text goes inline as
     * EXTRA_TEXT. Any exception is caught and logged under TAG, in which case no chooser appears.
     */
    public final static void email(final Context context, final String subject,
                                   String text) {
        try {
            final boolean hasSD = "mounted"
                    .equals(Environment.getExternalStorageState());
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    subject);

            if (hasSD) {
                File logRootDir = Environment.getExternalStorageDirectory();
                // A failed mkdir only shows a toast. Writing the file is still attempted, and if
                // that write fails it lands in the catch below.
                if (!logRootDir.exists() && !logRootDir.mkdir()) {
                    Toast.makeText(context,
                            "Create directory on sd-card failed!",
                            Toast.LENGTH_LONG).show();
                }

                File logFile = new File(new StringBuilder(
                        logRootDir.toString()).append('/').append(FILE_LOG)
                        .toString());

                OutputStream outputStream = new FileOutputStream(logFile);
                try {
                    outputStream.write(text.getBytes("utf-8"));
                } finally {
                    outputStream.close();
                }

                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,
                        Uri.fromFile(logFile));
                // Because FILE_LOG ends in .txt, the text/plain branch is the one taken.
                if (logFile.getName().endsWith(".gz")) {
                    emailIntent.setType("application/x-gzip");
                } else if (logFile.getName().endsWith(".txt")) {
                    emailIntent.setType("text/plain");
                } else {
                    emailIntent.setType("application/octet-stream");
                }
            } else {
                emailIntent.setType("plain/text");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            }

            context.startActivity(Intent.createChooser(emailIntent, subject));
        } catch (Exception e) {
            Log.e(TAG, "send email failed", e);
        }
    }

    public final static String getText() {
        return formatRecords(records, true, true);
    }

    /**
     * Keeps only records whose level equals the argument exactly, so asking for Log.WARN leaves
     * out Log.ERROR records.
     */
    public final static String getText(int level, boolean includeTimestamp,
                                       boolean includeTag) {
        ArrayList filtered = new ArrayList();
        for (Iterator it = records.iterator(); it.hasNext();) {
            final LogRecord record = (LogRecord) it.next();
            if (record.level == level) {
                filtered.add(record);
            }
        }
        return formatRecords(filtered, includeTimestamp, includeTag);
    }

    /**
     * The tag match is exact and case-sensitive, through String.equals.
     */
    public final static String getText(String tag, boolean includeTimestamp,
                                       boolean includeTag) {
        ArrayList filtered = new ArrayList();
        for (Iterator it = records.iterator(); it.hasNext();) {
            final LogRecord record = (LogRecord) it.next();
            if (record.tag.equals(tag)) {
                filtered.add(record);
            }
        }
        return formatRecords(filtered, includeTimestamp, includeTag);
    }

    public final static String getText(boolean includeTimestamp,
                                       boolean includeTag) {
        return formatRecords(records, includeTimestamp, includeTag);
    }

    public final static void i(String tag, String message) {
        print(tag, Log.INFO, message);
    }

    public final static boolean isLogOn() {
        return logOn;
    }

    /**
     * The record is stored before forwarding. A level other than VERBOSE, DEBUG, INFO, WARN or
     * ERROR, such as Log.ASSERT, is stored but not sent to android.util.Log.
     */
    public final static void print(String tag, int level, String message) {
        if (logOn) {
            LogRecord record = LogRecord.create(tag, level, message, null);
            records.add(record);

            switch (level) {
                case Log.VERBOSE:
                    Log.v(tag, message);
                    break;
                case Log.DEBUG:
                    Log.d(tag, message);
                    break;
                case Log.INFO:
                    Log.i(tag, message);
                    break;
                case Log.WARN:
                    Log.w(tag, message);
                    break;
                case Log.ERROR:
                    Log.e(tag, message);
                    break;
            }
        }
    }

    /**
     * Works like the three-argument print, but keeps the exception in the record and passes it on
     * to android.util.Log.
     */
    public final static void print(String tag, int level, String message,
                                   Exception e) {
        if (logOn) {
            LogRecord record = LogRecord.create(tag, level, message, e);
            records.add(record);
            switch (level) {
                case Log.VERBOSE:
                    Log.v(tag, message, e);
                    break;
                case Log.DEBUG:
                    Log.d(tag, message, e);
                    break;
                case Log.INFO:
                    Log.i(tag, message, e);
                    break;
                case Log.WARN:
                    Log.w(tag, message, e);
                    break;
                case Log.ERROR:
                    Log.e(tag, message, e);
                    break;
            }
        }
    }

    /**
     * A repeated tag overwrites the earlier start time. Nothing is stored while logging is off.
     */
    public final static void recordTime(String timerTag) {
        if (logOn) {
            timers.put(timerTag, System.currentTimeMillis());
        }
    }

    /**
     * Clears both tables whether or not logging is on, and leaves logOn itself untouched.
     */
    public final static void reset() {
        timers.clear();
        records.clear();
    }

    public final static void saveTo(OutputStream outputStream) {
        saveTo(outputStream, getText());
    }

    /**
     * The writer is flushed but not closed, so the caller keeps ownership of the stream. The text
     * is encoded with the platform default charset.
     */
    public final static void saveTo(OutputStream outputStream, String text) {
        final PrintWriter printWriter = new PrintWriter(outputStream);
        printWriter.print(text);
        printWriter.flush();
    }

    public final static void setLogOn(boolean logOn) {
        // Turning logging off stops new records and timers but keeps the ones already stored.
        MLog.logOn = logOn;
    }

    public final static long timeElapse(String timerTag) {
        return timeElapse(timerTag, true);
    }

    /**
     * Example: recordTime("load") at 1000 ms followed by timeElapse("load") at 1250 ms returns
     * 250. With removeTimerRecord true the entry is dropped, so the next call returns -1 until
     * recordTime runs again.
     */
    public final static long timeElapse(String timerTag,
                                        boolean removeTimerRecord) {
        Long start = (Long) timers.get(timerTag);
        if (start == null)
            return -1L;

        long result = System.currentTimeMillis() - start;
        if (removeTimerRecord)
            timers.remove(timerTag);

        return result;
    }

    public final static void v(String message) {
        print(DEFAULT_TAG, Log.VERBOSE, message);
    }

    public final static void v(String tag, String message) {
        print(tag, Log.VERBOSE, message);
    }

    public final static void w(String message) {
        print(DEFAULT_TAG, Log.WARN, message);
    }

    public final static void w(String tag, String message) {
        print(tag, Log.WARN, message);
    }

    public final static void w(String tag, String message, Exception ex) {
        print(tag, Log.WARN, message, ex);
    }
}
