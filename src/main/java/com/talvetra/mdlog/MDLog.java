/*
 * Static, process-wide log gate: every level method and both printErrStackTrace overloads funnel
 * into print, which asks isLoggable first, then formats the message, optionally appends the
 * caller's file and line and a stack trace, and writes through Log.println. The level, the console
 * switch, the stack-info switch and the white-list are shared by all threads. The three switches
 * are volatile, so a change made on one thread is seen by the next call on any thread, and the set
 * is guarded by its own lock.
 */
package com.talvetra.mdlog;

import android.util.Log;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's tagged log. A message is printed to logcat when console output is on and either its
 * priority (android.util.Log.VERBOSE .. ERROR) reaches the set level or its tag is white-listed.
 * Messages with arguments are formatted with String.format.
 */
public class MDLog {

    /**
     * Minimum priority printed for any tag. The default VERBOSE (2) lets everything through, while
     * e.g. setLevel(Log.WARN) (5) drops d (3) unless its tag is white-listed.
     */
    private static volatile int level = Log.VERBOSE;
    private static volatile boolean consoleLogOpen = true;
    private static volatile boolean openStackInfo = false;
    /**
     * Tags printed even below the level. Entries are only ever added, never removed, and every
     * lookup locks the same set.
     */
    private static final Set<String> whiteList = new HashSet<>();

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void setConsoleLogOpen(boolean open) {
        consoleLogOpen = open;
    }

    public static void setOpenStackInfo(boolean open) {
        openStackInfo = open;
    }

    public static void registerWhiteList(Collection<String> tags) {
        synchronized (whiteList) {
            whiteList.addAll(tags);
        }
    }

    /** Whether a message of this priority and tag is printed. */
    public static boolean isLoggable(int priority, String tag) {
        // The console switch is checked first, so when it is off even white-listed tags and ERROR
        // messages print nothing.
        if (!consoleLogOpen) {
            return false;
        }
        if (priority >= level) {
            return true;
        }
        synchronized (whiteList) {
            return whiteList.contains(tag);
        }
    }

    public static void v(String tag, String msg, Object... args) {
        print(Log.VERBOSE, tag, msg, args, null);
    }

    public static void d(String tag, String msg, Object... args) {
        print(Log.DEBUG, tag, msg, args, null);
    }

    public static void i(String tag, String msg, Object... args) {
        print(Log.INFO, tag, msg, args, null);
    }

    public static void w(String tag, String msg, Object... args) {
        print(Log.WARN, tag, msg, args, null);
    }

    public static void e(String tag, String msg, Object... args) {
        print(Log.ERROR, tag, msg, args, null);
    }

    public static void printErrStackTrace(String tag, Throwable tr) {
        print(Log.ERROR, tag, "", null, tr);
    }

    public static void printErrStackTrace(String tag, Throwable tr, String msg, Object... args) {
        print(Log.ERROR, tag, msg, args, tr);
    }

    private static void print(int priority, String tag, String msg, Object[] args, Throwable tr) {
        if (!isLoggable(priority, tag)) {
            return;
        }
        String text = msg == null ? "null" : msg;
        // Without arguments formatting is skipped, so a literal % prints as it is;
        // printErrStackTrace(tag, tr) relies on this by passing null args.
        if (args != null && args.length > 0) {
            try {
                text = String.format(text, args);
            } catch (RuntimeException ignored) {
                // a malformed pattern is printed as it is
            }
        }
        if (openStackInfo) {
            text = text + " " + callerInfo();
        }
        if (tr != null) {
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(priority, tag, text);
    }

    private static String callerInfo() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (StackTraceElement element : stack) {
            // The first frame outside MDLog is the caller, e.g. (Foo.java:42); when the call comes
            // through another logging class, that class's frame is the one reported.
            if (!element.getClassName().equals(MDLog.class.getName())) {
                return "(" + element.getFileName() + ":" + element.getLineNumber() + ")";
            }
        }
        return "";
    }
}
