/*
 * Error for code 40601, whose second constructor lets the caller set any code and attach the raw
 * response body.
 */
package com.talvetra.momo.sdk.exception;

public class MomoCode40601Exception extends MomoHttpException {
    public MomoCode40601Exception(String errMsg) {
        super(errMsg, ERROR_CODE_40601);
    }

    public MomoCode40601Exception(String errMsg, int errCode, String httpResultString) {
        super(errMsg, errCode, httpResultString);
    }
}
