/*
 * Keeps the message and fixes errorCode to 40500, with no response body.
 */
package com.talvetra.momo.sdk.exception;

public class MomoCode40500Exception extends MomoHttpException {
    public MomoCode40500Exception(String errMsg) {
        super(errMsg, ERROR_CODE_40500);
    }
}
