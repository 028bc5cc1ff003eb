/*
 * Checked exception holding just a message, and it is unrelated to MomoBaseException.
 */
package com.talvetra.momo.sdk.exception;

public class MomoSdkException extends Exception {
	private static final long serialVersionUID = -7468802739019779440L;

	public MomoSdkException(String errmsg) {
		super(errmsg);
	}

}
