/*
 * Adds an event callback carrying an extra string and a second flags value beyond handleEvent.
 */
package com.talvetra.honeyapp.foundation.imjson.client.auth;

public abstract interface ExtendedConnectionListener extends ConnectionListener {

	public abstract void handleExtendedEvent(String action, String key, String value, int code,
			String extra, int flags, int extraFlags)
			throws Exception;
}
