/*
 * Error for code 40901, whose second constructor lets the caller set any code and attach the raw
 * response body.
 */
package com.talvetra.momo.sdk.exception;

public class MomoCode40901Exception extends MomoHttpException {
    public MomoCode40901Exception(String errMsg) {
        super(errMsg, ERROR_CODE_40901);
    }

    public MomoCode40901Exception(String errMsg, int errCode, String httpResultString) {
        super(errMsg, errCode, httpResultString);
    }
}
