/*
 * Creates a new DefaultLogger per call, tagged as given or, without a tag, as DefaultLogger.
 */
package com.talvetra.honeyapp.foundation.imjson.client.log;

public class DefaultLoggerFactory implements LoggerFactory {

	@Override
	public Logger2 createLogger(String tag){
		return new DefaultLogger(tag);
	}

	@Override
	public Logger2 createLogger(){
		return new DefaultLogger();
	}

}
