/*
 * Keeps the message and fixes errorCode to 40403, with no response body.
 */
package com.talvetra.momo.sdk.exception;

public class MomoCode40403Exception extends MomoHttpException {
    public MomoCode40403Exception(String errMsg) {
        super(errMsg, ERROR_CODE_40403);
    }
}
