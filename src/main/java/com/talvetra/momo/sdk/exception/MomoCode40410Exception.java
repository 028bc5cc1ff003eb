/*
 * Error for code 40410, whose second constructor lets the caller set any code and attach the raw
 * response body.
 */
package com.talvetra.momo.sdk.exception;

public class MomoCode40410Exception extends MomoHttpException {
    public MomoCode40410Exception(String errMsg) {
        super(errMsg, ERROR_CODE_40410);
    }

    public MomoCode40410Exception(String errMsg, int errCode, String httpResultString) {
        super(errMsg, errCode, httpResultString);
    }
}
