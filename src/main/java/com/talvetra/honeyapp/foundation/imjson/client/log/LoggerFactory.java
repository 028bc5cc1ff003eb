/*
 * Builds Logger2 instances, either with a given tag or a default one.
 */
package com.talvetra.honeyapp.foundation.imjson.client.log;

public interface LoggerFactory {

	public Logger2 createLogger(String tag);

	public Logger2 createLogger();
}
