/*
 * Checked ImException pairing a message with an integer error code that getErrorCode returns as
 * given.
 */
package com.talvetra.honeyapp.foundation.imjson.client.errors;

public class CodedException extends ImException {

	private static final long serialVersionUID = 1L;
	private int errorCode = -1;

	public CodedException(int errorcode, String errMessage) {
		super(errMessage);
		this.errorCode = errorcode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
