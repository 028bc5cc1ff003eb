/*
 * Receives connection events as action, key, value, code and flags; handlers may throw any
 * exception.
 */
package com.talvetra.honeyapp.foundation.imjson.client.auth;

import com.talvetra.honeyapp.foundation.imjson.client.Interruptable;

public abstract interface ConnectionListener extends Interruptable {

	public abstract void handleEvent(String action, String key, String value, int code, int flags)
			throws Exception;
}
