/*
 * HTTP 409 failure that keeps the message and sets errorCode to 409.
 */
package com.talvetra.momo.sdk.exception;

public class ConflictException extends MomoHttpException {
    public ConflictException(String errMsg) {
        super(errMsg, ERROR_CODE_409);
    }
}
