package com.talvetra.framework.config;

/**
 * The environment the app talks to: false for the released services.
 */
public class EnvConfig {

    public static boolean isTest = false;
}
