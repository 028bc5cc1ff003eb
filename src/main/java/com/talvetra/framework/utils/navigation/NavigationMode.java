package com.talvetra.framework.utils.navigation;

/**
 * How a navigation brings its screen on: DEFAULT is the usual push-in.
 */
public enum NavigationMode {
    DEFAULT
}
