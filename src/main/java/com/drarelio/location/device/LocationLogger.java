package com.drarelio.location.device;

/**
 * The location module's logger: the framework logger under the module's own name.
 */
public class LocationLogger extends com.talvetra.framework.utils.TaggedLogger {

    private static final LocationLogger INSTANCE = new LocationLogger("location");

    public LocationLogger(String tag) {
        super(tag);
    }

    public LocationLogger(Object owner) {
        super(owner);
    }

    public static LocationLogger getInstance() {
        return INSTANCE;
    }
}
