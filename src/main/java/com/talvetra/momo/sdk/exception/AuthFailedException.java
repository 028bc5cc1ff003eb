/*
 * Wraps the cause of an authentication failure, with either a fixed message telling the user to
 * check the phone clock or a message from the caller.
 */
package com.talvetra.momo.sdk.exception;

/**
 * 网络认证失败异常
 */
public class AuthFailedException extends MomoBaseException {

	private static final long serialVersionUID = 1L;

	public AuthFailedException(Throwable exception) {
		super("网络认证失败，请确认手机时间正确",exception);
	}
	
	public AuthFailedException(Throwable exception, String msg) {
		super(msg, exception);
	}
}
