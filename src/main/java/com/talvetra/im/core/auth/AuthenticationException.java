package com.talvetra.im.core.auth;

import com.talvetra.im.core.error.ServerErrorException;

/** 认证异常，携带错误码和错误信息返回 */
public class AuthenticationException extends ServerErrorException {
    /** 错误码 */
    private int errorCode;

    /** 获取错误码 */
    public int getErrorCode() { return errorCode; }

    /**
     * 构造方法
     * 
     * @param errorCode
     * @param message
     */
    public AuthenticationException(int errorCode, String message) {
        // The error code is kept apart from the message. getMessage() returns only the text. A refusal
        // is a server error to the connect task, which then reports an auth failure instead of retrying.
        super(errorCode, message);
        this.errorCode = errorCode;
    }
}
