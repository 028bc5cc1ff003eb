/*
 * Concrete SDK exception that only forwards an optional message to SdkBaseException.
 */
package com.talvetra.momo.sdk.error;

public final class SdkException extends SdkBaseException {

    public SdkException() {
        super();
    }

    public SdkException(String str) {
        super(str);
    }
}
