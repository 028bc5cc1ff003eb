/*
 * Logging contract the client writes against; messages are plain Objects, and the nested LogLevel
 * enum supplies the level names DefaultLogger prints in each line.
 */
package com.talvetra.honeyapp.foundation.imjson.client.log;

public abstract interface Logger2 {

	public static final String TAG = "Loger";

	public abstract void error(String msg, Throwable tr);

	public abstract void error(Throwable tr);

	public abstract void info(Object log);

	public abstract void debug(Object debug);

	public abstract void warn(Object warn);

	public abstract void setTag(String tag);

	public abstract void setPrefix(String msgPrefix);

	public static enum LogLevel {

		INFO,

		DEBUG,

		ERROR,

		WARNING,

		VERBOSE
	}
}
