/*
 * Plain checked exception that carries only a message string.
 */
package com.talvetra.momo.sdk.exception;

public class MomoSdkErrorException extends Exception {
	private static final long serialVersionUID = -7468802739019779440L;

	public MomoSdkErrorException(String errmsg) {
		super(errmsg);
	}

}
