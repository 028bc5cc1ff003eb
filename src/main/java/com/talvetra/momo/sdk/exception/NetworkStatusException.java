/*
 * Failed-request error that puts the status code into both the message text and the public
 * statusCode field.
 */
package com.talvetra.momo.sdk.exception;

public class NetworkStatusException extends MomoBaseException {

    private static final long serialVersionUID = 1L;
    public int statusCode = -1;

    public NetworkStatusException(int statusCode) {
        super("网络请求失败，请稍后重试(" + statusCode + ")");
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        String s = getLocalizedMessage();
        String base = getClass().getName();
        // Appends the code again, so status 503 makes the text end with (503)[503].
        return (s != null) ? base + ": " + s + "[" + statusCode + "]" : base;
    }
}
