/*
 * ImException subtype for client-side errors that carries only a message.
 */
package com.talvetra.honeyapp.foundation.imjson.client.errors;

public class ClientErrorException extends ImException {

	private static final long serialVersionUID = 1L;

	public ClientErrorException(String errormsg) {
		super(errormsg);
	}
}
