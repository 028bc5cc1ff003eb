/*
 * Keeps the message and fixes errorCode to 40408, with no response body.
 */
package com.talvetra.momo.sdk.exception;

public class MomoCode40408Exception extends MomoHttpException {
    public MomoCode40408Exception(String errMsg) {
        super(errMsg, ERROR_CODE_40408);
    }
}
