/*
 * ImException subtype for errors from the server, carrying only a message.
 */
package com.talvetra.honeyapp.foundation.imjson.client.errors;

public class ServerException extends ImException {

	private static final long SERIAL_VERSION_UID = 1L;

	public ServerException(String errormsg) {
		super(errormsg);
	}
}
