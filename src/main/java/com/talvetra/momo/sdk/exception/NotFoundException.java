/*
 * HTTP 404 failure that keeps the message and sets errorCode to 404.
 */
package com.talvetra.momo.sdk.exception;

public class NotFoundException extends MomoHttpException {
    public NotFoundException(String errMsg) {
        super(errMsg, ERROR_CODE_404);
    }
}
