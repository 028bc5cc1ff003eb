package com.talvetra.im.core.log;

public interface Logger {
    /**
     * Interface fields are implicitly static and final. DefaultLogger does not use this tag; it
     * takes its tag from its constructor or setTag.
     */
    public static String TAG = "Loger";

    public static enum LogLevel {
        /** app info */
        INFO,
        /** app debug */
        DEBUG,
        /** app error */
        ERROR,
        /** app warning */
        WARNING,
        /** app verbose */
        VERBOSE
    }

    void info(Object info);

    void setTag(String tag);

    void logError(String tag, Throwable tr);

    void logException(Throwable tr);

    void debug(Object tag);

    /**
     * 设置前缀
     */
    void setPrefix(String prefix);

    /**
     * warning message.
     * 
     * @param tag the tag of the warning message.
     */
    void warn(Object tag);
}
