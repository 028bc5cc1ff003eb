/*
 * Base checked exception for the IM library, with empty, message-only and message-plus-cause
 * constructors that pass straight to Exception.
 */
package com.talvetra.im.core.error;

public class ImException extends Exception {
    private static final long serialVersionUID = -7033821921389774449L;

    public ImException() {
    }

    public ImException(String msg) {
        super(msg);
    }

    public ImException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
}
