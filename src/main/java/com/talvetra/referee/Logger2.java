package com.talvetra.referee;

/**
 * The host referee's logger: the framework logger under the referee's own name.
 */
public class Logger2 extends com.talvetra.framework.utils.TaggedLogger {

    private static final Logger2 INSTANCE = new Logger2("referee");

    public Logger2(String tag) {
        super(tag);
    }

    public static Logger2 getInstance() {
        return INSTANCE;
    }
}
