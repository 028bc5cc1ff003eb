/*
 * HTTP 500 failure that keeps the message and sets errorCode to 500.
 */
package com.talvetra.momo.sdk.exception;

public class InternalServerException extends MomoHttpException {
    public InternalServerException(String errMsg) {
        super(errMsg, ERROR_CODE_500);
    }
}
