/*
 * Defines the statistics logger contract and the time and size limits its implementation uses;
 * getInstance always returns the FileLogger singleton.
 */
package com.talvetra.honeyapp.statistic.log;

import java.util.Map;

/*

这个类主要是用来做统计用的，记录用户的信息

 */
public abstract class StatLogger implements LogTypes, LogKeys {

    public static final long HOUR_MS = 1000L * 60L * 60L;
    public static final long MINUTE_MS = 1000L * 60;
    /**
     * Byte size above which UploadTask discards the log file instead of sending it; WriteTask
     * applies its own smaller cap of 20480 bytes.
     */
    public static final long MAX_FILE_SIZE = 500000L;

    protected StatLogger() {
    }

    public static StatLogger getInstance() {
        return FileLogger.getInstance();
    }

    /**
     * 设置上报的记录阈值
     */
    public abstract void setUploadLimit(int limit);

    public abstract void logEvent(String logType, Map<String, String> params);

    /**
     * 手动上报统计日志
     */
    public abstract void upload();

    /**
     * call for mark background
     */
    public abstract void markBackground();

}
