/*
 * Root checked exception for the client; each constructor passes message and cause straight to
 * Exception.
 */
package com.talvetra.honeyapp.foundation.imjson.client.errors;

public class ImException extends Exception {

	private static final long serialVersionUID = -7033821921389774449L;

	public ImException() {
		super();
	}

	public ImException(String msg) {
		super(msg);
	}

	public ImException(String msg, Throwable throwable) {
		super(msg, throwable);
	}
}
