/*
 * HTTP 406 failure that keeps the message and sets errorCode to 406.
 */
package com.talvetra.momo.sdk.exception;

public class NotAcceptableException extends MomoHttpException {
    public NotAcceptableException(String errMsg) {
        super(errMsg, ERROR_CODE_406);
    }
}
