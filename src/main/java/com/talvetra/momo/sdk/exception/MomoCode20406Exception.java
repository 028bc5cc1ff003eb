/*
 * Keeps the message and fixes errorCode to 20406, with no response body.
 */
package com.talvetra.momo.sdk.exception;

public class MomoCode20406Exception extends MomoHttpException {
    public MomoCode20406Exception(String errMsg) {
        super(errMsg, ERROR_CODE_20406);
    }

}
