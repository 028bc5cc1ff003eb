/*
 * Subtype of AppException that hands its message and cause straight to the parent.
 */
package com.talvetra.honeyapp.exception;

public class ApiException extends AppException {

    public ApiException(String msg, Throwable e) {
        super(msg, e);
    }
}
