/*
 * Base for HTTP and service-code failures; both of its constructors require an errorCode, and one
 * also stores the raw response body for later parsing.
 */
package com.talvetra.momo.sdk.exception;

public class MomoHttpException extends MomoBaseException {

	private static final long serialVersionUID = 1L;

	public MomoHttpException(String errMsg, int errorCode) {
		super(errMsg, errorCode);
	}
	
	// 若需要解析异常的返回数据
	public MomoHttpException(String errMsg, int errorCode, String httpResultString) {
		super(errMsg, errorCode, httpResultString);
	}
}
