/*
 * Heartbeat callback that takes an inactive time; this base version does nothing.
 */
package com.talvetra.honeyapp.foundation.imjson.client;

public class Heartbeat {
	public void onHeartbeat(int inactiveTime) {

	}
}
