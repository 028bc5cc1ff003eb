package com.talvetra.framework.log;

import com.talvetra.framework.utils.TaggedLogger;

/**
 * The logger for debugging output of the editor and preview screens.
 */
public class DebugLogger extends TaggedLogger {

    private static final DebugLogger DEFAULT = new DebugLogger("DebugLogger");

    public DebugLogger(String tag) {
        super(tag);
    }

    public DebugLogger(Object owner) {
        super(owner);
    }

    public static DebugLogger getDefault() {
        return DEFAULT;
    }
}
