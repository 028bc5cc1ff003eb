/*
 * HTTP 410 failure that keeps the message and sets errorCode to 410.
 */
package com.talvetra.momo.sdk.exception;

/**
 * 资源不存在
 */
public class GoneException extends MomoHttpException {
    public GoneException(String errMsg) {
        super(errMsg, ERROR_CODE_410);
    }
}
