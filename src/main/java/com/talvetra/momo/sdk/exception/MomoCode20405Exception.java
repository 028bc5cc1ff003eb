/*
 * Keeps the message and fixes errorCode to 20405, with no response body.
 */
package com.talvetra.momo.sdk.exception;

public class MomoCode20405Exception extends MomoHttpException {
    public MomoCode20405Exception(String errMsg) {
        super(errMsg, ERROR_CODE_20405);
    }

}
