/*
 * No-op LogCallback that discards every message passed to log.
 */
package com.talvetra.referee.hosts;

public class EmptyLogCallback implements LogCallback {
    @Override
    public void log(String msg) {
    }
}
