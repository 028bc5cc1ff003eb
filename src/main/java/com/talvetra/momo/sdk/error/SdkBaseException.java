package com.talvetra.momo.sdk.error;

/**
 * Base of the Momo SDK's own errors.
 */
public class SdkBaseException extends Exception {
    public SdkBaseException() {
        super();
    }

    public SdkBaseException(String message) {
        super(message);
    }
}
