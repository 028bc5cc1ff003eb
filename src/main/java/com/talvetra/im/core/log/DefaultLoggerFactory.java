package com.talvetra.im.core.log;

/**
 * Installed in ImConnection by default. A named logger uses the name as its tag.
 */
public class DefaultLoggerFactory implements LoggerFactory
{
	/**
	 * create a named logger.
	 * 
	 * @param name
	 *            the name of the logger.
	 * @return a logger instance.
	 */
	public Logger createNamedLogger(String name)
	{
		return new DefaultLogger(name);
	}

	/**
	 * create a logger.
	 * 
	 * @return a logger instance.
	 */
	public Logger createLogger()
	{
		return new DefaultLogger();
	}

}
