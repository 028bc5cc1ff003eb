package com.talvetra.im.core.auth;

import com.talvetra.im.core.error.ServerErrorException;

/** 认证异常，携带错误码和错误信息返回: the server's refusal of a sign-in */
public class AuthenticationException extends ServerErrorException {

    /**
     * 构造方法
     * 
     * @param errorCode
     * @param message
     */
    public AuthenticationException(int errorCode, String message) {
        // The error code is kept apart from the message. getMessage() returns only the text.
        super(errorCode, message);
    }
}
