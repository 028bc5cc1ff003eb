/*
 * Adapts the IM client's Logger2 to the framework Logger: each tag gets the IMJSON_ prefix on both
 * the base logger and the wrapped one, and each message is forwarded with its level mapped.
 */
package com.talvetra.molive.im.util;

import com.talvetra.framework.utils.Logger;

public class ImjsonLogger extends com.talvetra.honeyapp.foundation.imjson.client.log.DefaultLogger {

  private Logger logger = null;

  /**
   * After this("") sets things up, the wrapped logger is replaced and then tagged "IMJSON_"
   * again, matching the base.
   */
  public ImjsonLogger() {
    this("");
    logger = new Logger("");
    setTag("");
  }

  public ImjsonLogger(String tag) {
    super(tag);
    logger = new Logger(tag);
    setTag(tag);
    // Copies the wrapped logger's prefix to the base, so both use the same prefix.
    super.setPrefix(logger.getPrefix());

  }

  @Override
  public void setTag(String tag) {
    super.setTag("IMJSON_" + tag);
    logger.setTag("IMJSON_" + tag);
  }

  @Override
  public void log(String log, Throwable tr,
      com.talvetra.honeyapp.foundation.imjson.client.log.Logger2.LogLevel level) {

    Logger.LogLevel le = Logger.LogLevel.LOG_INFO;
    // DEBUG, VERBOSE, WARNING and ERROR map one to one; any other level is logged as info.
    switch (level) {
      case DEBUG:
        le = Logger.LogLevel.LOG_DEBUG;
        break;
      case VERBOSE:
        le = Logger.LogLevel.LOG_VERBOSE;
        break;
      case WARNING:
        le = Logger.LogLevel.LOG_WARNING;
        break;
      case ERROR:
        le = Logger.LogLevel.LOG_ERROR;
        break;
    }
    logger.log(log, tr, le);
  }

}
