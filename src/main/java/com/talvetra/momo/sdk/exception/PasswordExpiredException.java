/*
 * Code 403 error whose message is always a fixed prompt to log out and log in again.
 */
package com.talvetra.momo.sdk.exception;

/**
 * 用户密码错误或者过期需要重新登陆
 */
public class PasswordExpiredException extends MomoHttpException {
	public PasswordExpiredException(String message) {
		super("数据过期或密码错误，请注销后重新登录", ERROR_CODE_403);
	}
}
