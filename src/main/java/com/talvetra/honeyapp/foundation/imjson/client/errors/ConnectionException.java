/*
 * Adds no constructors, so it is built only without a message.
 */
package com.talvetra.honeyapp.foundation.imjson.client.errors;

public class ConnectionException extends ImException {

	private static final long SERIAL_VERSION_UID = 1419180202788503074L;
}
