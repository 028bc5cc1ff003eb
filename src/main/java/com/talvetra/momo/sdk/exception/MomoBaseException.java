/*
 * Common checked base for SDK errors, holding a message, an optional cause, a numeric errorCode
 * and an optional raw HTTP response body. Each subclass fixes its code by choosing one of these
 * constructors. The codes listed here include plain HTTP statuses and five-digit service codes.
 * Both extra fields are public and mutable, and they keep their defaults of -1 and null when the
 * message-only or cause constructor is used.
 */
package com.talvetra.momo.sdk.exception;

/** 当前的异常基类 */
public class MomoBaseException extends Exception {
    public static final int ERROR_CODE_400 = 400;

    /**
     * 未授权
     */
    public static final int ERROR_CODE_401 = 401;

    public static final int ERROR_CODE_40301 = 40301;
    public static final int ERROR_CODE_40309 = 40309;
    /**
     * 不允许
     */
    public static final int ERROR_CODE_403 = 403;

    public static final int ERROR_CODE_40414 = 40414;

    public static final int ERROR_CODE_40501 = 40501;
    /**
     * 资源不存在
     */
    public static final int ERROR_CODE_404 = 404;

    /**
     * 不允许
     */
    public static final int ERROR_CODE_405 = 405;

    /**
     * 不可接受
     */
    public static final int ERROR_CODE_406 = 406;

    public static final int ERROR_CODE_40601 = 40601;
    /**
     * 冲突
     */
    public static final int ERROR_CODE_409 = 409;

    public static final int ERROR_CODE_40901 = 40901;

    public static final int ERROR_CODE_410 = 410;

    /**
     * 服务器错误
     */
    public static final int ERROR_CODE_500 = 500;

    public static final int ERROR_CODE_20403 = 20403;

    public static final int ERROR_CODE_20405 = 20405;

    public static final int ERROR_CODE_20406 = 20406;
    public static final int ERROR_CODE_40206 = 40206;
    public static final int ERROR_CODE_40207 = 40207;

    public static final int ERROR_CODE_40208 = 40208;
    public static final int ERROR_CODE_40403 = 40403;
    public static final int ERROR_CODE_40405 = 40405;
    public static final int ERROR_CODE_40406 = 40406;
    public static final int ERROR_CODE_40407 = 40407;

    public static final int ERROR_CODE_40408 = 40408;
    public static final int ERROR_CODE_40410 = 40410;
    public static final int ERROR_CODE_40500 = 40500;
    public static final int ERROR_CODE_40409 = 40409;
    public static final int ERROR_CODE_40413 = 40413;

    /**
     * Stays -1 unless a constructor that takes a code sets it, so -1 means no code was given.
     */
    public int errorCode = -1;

    /**
     * Raw response text for callers that parse the error body, and it is null unless the
     * three-argument constructor is used.
     */
    public String httpResultString;

    public MomoBaseException(String errMsg) {
        super(errMsg);
    }

    public MomoBaseException(String errMsg, int errorCode) {
        super(errMsg);
        this.errorCode = errorCode;
    }

    // 若需要解析异常的返回数据
    public MomoBaseException(String errMsg, int errorCode,
                             String httpResultString) {
        super(errMsg);
        this.errorCode = errorCode;
        this.httpResultString = httpResultString;
    }

    /**
     * Keeps the cause for the stack trace, and errorCode stays -1.
     */
    public MomoBaseException(String errMsg, Throwable throwable) {
        super(errMsg, throwable);
    }
}
