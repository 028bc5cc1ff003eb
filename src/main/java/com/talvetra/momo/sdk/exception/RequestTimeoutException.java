/*
 * Timeout error that takes a caller message or falls back to a fixed retry-later default, and
 * errorCode stays -1.
 */
package com.talvetra.momo.sdk.exception;

/**
 * 请求超时
 */
public class RequestTimeoutException extends MomoBaseException {

	private static final long serialVersionUID = 1L;

	public RequestTimeoutException(String errMsg) {
		super(errMsg);
	}

	public RequestTimeoutException() {
		super("网络请求超时，请稍后重试");
	}
}
