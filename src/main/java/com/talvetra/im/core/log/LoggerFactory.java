/*
 * Creates Logger instances, either unnamed or tagged with a name.
 */
package com.talvetra.im.core.log;

public interface LoggerFactory {
	
    public Logger createLogger();

	public Logger createNamedLogger(String name);
}
