/*
 * A ConnectionConfig whose key field version always reads as empty and whose setter discards any
 * new version.
 */
package com.talvetra.molive.im.base;

import com.talvetra.honeyapp.foundation.imjson.client.ConnectionConfig;

public class EmptySyncConfig extends ConnectionConfig {

	@Override
	public String getKeyFieldVersion() {
		return "";
	}

	@Override
	public void setKeyFieldVersion(String newVersion) {
	}
}
