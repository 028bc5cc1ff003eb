/*
 * Implements the IM client's LoggerFactory by returning a new ImjsonLogger on each call, tagged
 * when a tag is given.
 */
package com.talvetra.molive.im.util;

public class ImjsonLoggerFactory implements com.talvetra.honeyapp.foundation.imjson.client.log.LoggerFactory {
  @Override
  public com.talvetra.honeyapp.foundation.imjson.client.log.Logger2 createLogger(String tag) {
    return new ImjsonLogger(tag);
  }

  @Override
  public com.talvetra.honeyapp.foundation.imjson.client.log.Logger2 createLogger() {
    return new ImjsonLogger();
  }
}
