/*
 * Keeps the message and fixes errorCode to 20403, with no response body.
 */
package com.talvetra.momo.sdk.exception;

public class MomoCode20403Exception extends MomoHttpException {
    public MomoCode20403Exception(String errMsg) {
        super(errMsg, ERROR_CODE_20403);
    }

}
