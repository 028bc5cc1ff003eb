/*
 * HTTP 400 failure that keeps the message and sets errorCode to 400.
 */
package com.talvetra.momo.sdk.exception;

public class BadRequestException extends MomoHttpException {
    public BadRequestException(String errMsg) {
        super(errMsg, ERROR_CODE_400);
    }
}
