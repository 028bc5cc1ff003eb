/*
 * ImException subclass taking only a message; SyncRequest throws it when no reply arrives after
 * all of its waits.
 */
package com.talvetra.im.core.error;

/**
 * 超时异常
 */
public class ResponseTimeoutException extends ImException {

    private static final long serialVersionUID = 1L;

    public ResponseTimeoutException(String errormsg) {
        super(errormsg);
    }


}
