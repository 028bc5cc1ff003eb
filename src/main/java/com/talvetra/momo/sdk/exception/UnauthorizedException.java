/*
 * HTTP 401 failure that keeps the message and sets errorCode to 401.
 */
package com.talvetra.momo.sdk.exception;

public class UnauthorizedException extends MomoHttpException {
    public UnauthorizedException(String errMsg) {
        super(errMsg, ERROR_CODE_401);
    }
}
