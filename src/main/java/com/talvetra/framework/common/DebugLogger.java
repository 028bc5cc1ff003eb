package com.talvetra.framework.common;

import com.talvetra.framework.utils.TaggedLogger;

/**
 * The logger for debugging output of the resource copy tasks.
 */
public class DebugLogger extends TaggedLogger {

    private static final DebugLogger INSTANCE = new DebugLogger("DebugLogger");

    public DebugLogger(String tag) {
        super(tag);
    }

    public static DebugLogger getInstance() {
        return INSTANCE;
    }
}
