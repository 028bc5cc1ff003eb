/*
 * No-network error that takes a caller message or falls back to a fixed check-your-network
 * default, and errorCode stays -1.
 */
package com.talvetra.momo.sdk.exception;

/**
 * 网络不可用异常
 */
public class NetworkUnavailableException extends MomoBaseException {

	private static final long serialVersionUID = 1L;

	public NetworkUnavailableException(String errMsg) {
		super(errMsg);
	}

	public NetworkUnavailableException() {
		super("当前网络不可用，请检查");
	}
}
