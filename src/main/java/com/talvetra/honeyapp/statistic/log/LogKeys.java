/*
 * Names the JSON keys for each record's type, login type, user id and timestamp.
 */
package com.talvetra.honeyapp.statistic.log;

public interface LogKeys {

    public static final String LOG_TYPE = "log_type";
    public static final String USER_MODE = "user_mode";
    public static final String TIMESTAMP = "ts";
    public static final String MOMO_ID = "momoid";

}
