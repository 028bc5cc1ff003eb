/*
 * Appends the shared ConnectionStats debug text to an error message and returns whether reporting
 * is forced or not disabled.
 */
package com.talvetra.molive.im.base;

import com.talvetra.honeyapp.foundation.imjson.client.ConnectionStats;

public final class DebugInfoAppender {
	public static boolean appendDebugInfo(StringBuilder errmsg, Object extra) {
		errmsg.append(ConnectionStats.debugInfo);
		return ConnectionStats.forceReport || !ConnectionStats.reportDisabled;
	}
}
