package com.drarelio.location.device;

/**
 * The location module's logger: the framework logger under the module's own name.
 */
public class Logger2 extends com.talvetra.framework.utils.TaggedLogger {

    private static final Logger2 INSTANCE = new Logger2("location");

    public Logger2(String tag) {
        super(tag);
    }

    public Logger2(Object owner) {
        super(owner);
    }

    public static Logger2 getInstance() {
        return INSTANCE;
    }
}
