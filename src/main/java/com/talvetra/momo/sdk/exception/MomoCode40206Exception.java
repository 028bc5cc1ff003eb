/*
 * Keeps the message and fixes errorCode to 40206, with no response body.
 */
package com.talvetra.momo.sdk.exception;

public class MomoCode40206Exception extends MomoHttpException {
    public MomoCode40206Exception(String errMsg) {
        super(errMsg, ERROR_CODE_40206);
    }

}
