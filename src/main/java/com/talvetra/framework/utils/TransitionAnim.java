package com.talvetra.framework.utils;

/**
 * How a page is brought on screen by the page navigator.
 */
public class TransitionAnim {

    public enum Type {
        /** The page comes up from the bottom. */
        PRESENT_UP
    }
}
