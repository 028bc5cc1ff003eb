/*
 * Keeps the message and fixes errorCode to 40301, with no response body.
 */
package com.talvetra.momo.sdk.exception;

public class MomoCode40301Exception extends MomoHttpException {
    public MomoCode40301Exception(String errMsg) {
        super(errMsg, ERROR_CODE_40301);
    }
}
