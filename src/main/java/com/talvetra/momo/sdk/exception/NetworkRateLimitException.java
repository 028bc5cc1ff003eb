/*
 * Rate-limit failure with a fixed message asking the user to close the app and retry; it can also
 * wrap a cause, and errorCode stays -1.
 */
package com.talvetra.momo.sdk.exception;

/**
 * 网络请求频率异常
 */
public class NetworkRateLimitException extends MomoBaseException {

    private static final long serialVersionUID = 1L;

    public NetworkRateLimitException() {
        super("网络请求频率异常，请关闭软件后重试");
    }

    public NetworkRateLimitException(Throwable throwable) {
        super("网络请求频率异常，请关闭软件后重试", throwable);
    }

    @Override
    public String toString() {
        String s = getLocalizedMessage();
        String base = getClass().getName();
        // The message is fixed and non-null in both constructors, so the colon form is the one
        // produced.
        return (s != null) ? base + ": " + s : base;
    }
}
