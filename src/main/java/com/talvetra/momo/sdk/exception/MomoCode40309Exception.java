/*
 * Keeps the message and fixes errorCode to 40309, with no response body.
 */
package com.talvetra.momo.sdk.exception;

public class MomoCode40309Exception extends MomoHttpException {
    public MomoCode40309Exception(String message) {
        super(message, ERROR_CODE_40309);
    }
}
