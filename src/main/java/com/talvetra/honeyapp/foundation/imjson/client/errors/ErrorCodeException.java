/*
 * Pairs a message with an integer code like CodedException, but extends ImException directly
 * rather than CodedException.
 */
package com.talvetra.honeyapp.foundation.imjson.client.errors;

public class ErrorCodeException extends ImException {

	private static final long serialVersionUID = 8492456588019366614L;
	private int errorCode = -1;

	public ErrorCodeException(int errorcode, String message) {
		super(message);
		this.errorCode = errorcode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
