package com.core.glcore.util;

/** Whether the media logs are written. */
public class LogSwitch {
    public static boolean enabled;
}
