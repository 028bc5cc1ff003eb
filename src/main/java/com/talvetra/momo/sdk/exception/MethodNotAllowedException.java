/*
 * HTTP 405 failure that also keeps the raw response body so callers can parse it.
 */
package com.talvetra.momo.sdk.exception;

public class MethodNotAllowedException extends MomoHttpException {

    public MethodNotAllowedException(String errMsg, String httpResultString) {
        super(errMsg, ERROR_CODE_405, httpResultString);
    }
}
