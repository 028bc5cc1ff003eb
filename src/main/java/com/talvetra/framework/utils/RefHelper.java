package com.talvetra.framework.utils;

import java.lang.ref.WeakReference;

/**
 * Refers to the object that owns it without keeping it alive.
 */
public class RefHelper {

    private final WeakReference<Object> owner;

    public RefHelper(Object owner) {
        this.owner = new WeakReference<>(owner);
    }
}
