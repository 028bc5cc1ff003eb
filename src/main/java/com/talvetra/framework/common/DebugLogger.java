package com.talvetra.framework.common;

import com.talvetra.framework.utils.Logger2;

/**
 * The logger for debugging output of the resource copy tasks.
 */
public class DebugLogger extends Logger2 {

    private static final DebugLogger INSTANCE = new DebugLogger("DebugLogger");

    public DebugLogger(String tag) {
        super(tag);
    }

    public static DebugLogger getInstance() {
        return INSTANCE;
    }
}
