package com.talvetra.framework.utils;

/**
 * A logger tagged with the class of the view that owns it.
 */
public class ViewLogger extends TaggedLogger {

    private static final ViewLogger SHARED = new ViewLogger("ViewLogger");

    public ViewLogger(Object owner) {
        super(owner);
    }

    private ViewLogger(String tag) {
        super(tag);
    }

    public static ViewLogger getLogger() {
        return SHARED;
    }
}
