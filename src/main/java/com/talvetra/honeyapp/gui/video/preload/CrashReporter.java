package com.talvetra.honeyapp.gui.video.preload;

import com.talvetra.mdlog.MDLog;

/**
 * Writes the player and upload trace lines and caught exceptions to the app log under one tag.
 */
public class CrashReporter {

    private static final String TAG = "CrashReporter";

    private static class Holder {
        static final CrashReporter INSTANCE = new CrashReporter();
    }

    public static CrashReporter getInstance() {
        return Holder.INSTANCE;
    }

    public void log(String line) {
        MDLog.i(TAG, "%s", line);
    }

    public void report(Throwable e) {
        MDLog.printErrStackTrace(TAG, e);
    }
}
