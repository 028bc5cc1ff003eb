/*
 * Receives log messages as plain strings, one per call.
 */
package com.talvetra.referee.hosts;

public interface LogCallback {
    void log(String msg);
}
