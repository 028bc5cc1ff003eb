/*
 * Keeps the message and fixes errorCode to 40406, with no response body.
 */
package com.talvetra.momo.sdk.exception;

public class MomoCode40406Exception extends MomoHttpException {
    public MomoCode40406Exception(String errMsg) {
        super(errMsg, ERROR_CODE_40406);
    }
}
