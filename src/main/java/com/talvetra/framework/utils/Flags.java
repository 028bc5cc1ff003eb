/*
 * Holds one process-wide mutable switch, off until some caller sets it to true.
 */
package com.talvetra.framework.utils;

public class Flags {
    public static boolean enabled = false;
}
