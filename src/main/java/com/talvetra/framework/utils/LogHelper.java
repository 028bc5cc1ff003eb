package com.talvetra.framework.utils;

/**
 * The shared logger of the connection code.
 */
public class LogHelper extends TaggedLogger {

    private static final LogHelper INSTANCE = new LogHelper("LogHelper");

    public LogHelper(String tag) {
        super(tag);
    }

    public static LogHelper getInstance() {
        return INSTANCE;
    }
}
