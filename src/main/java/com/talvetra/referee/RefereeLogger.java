package com.talvetra.referee;

/**
 * The host referee's logger: the framework logger under the referee's own name.
 */
public class RefereeLogger extends com.talvetra.framework.utils.TaggedLogger {

    private static final RefereeLogger INSTANCE = new RefereeLogger("referee");

    public RefereeLogger(String tag) {
        super(tag);
    }

    public static RefereeLogger getInstance() {
        return INSTANCE;
    }
}
