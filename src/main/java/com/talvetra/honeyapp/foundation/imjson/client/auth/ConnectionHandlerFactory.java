/*
 * createListener gives no listener for any connection; it always returns null.
 */
package com.talvetra.honeyapp.foundation.imjson.client.auth;

import com.talvetra.honeyapp.foundation.imjson.client.AbstractConnection;

public class ConnectionHandlerFactory {

	public ConnectionListener createListener(AbstractConnection conn) {
		return null;
	}
}
