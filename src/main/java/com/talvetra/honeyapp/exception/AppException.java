/*
 * Checked exception that keeps a message together with the exception it wraps.
 */
package com.talvetra.honeyapp.exception;

public class AppException extends Exception {
    public AppException(String msg, Throwable e) {
        super(msg, e);
    }
}
