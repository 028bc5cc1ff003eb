/*
 * Holds event type names and the placeholder stored when the user id is empty.
 */
package com.talvetra.honeyapp.statistic.log;

public interface LogTypes {

    public static final String EMPTY_VALUE = "";

    public static final String GUIDE_CLOSE_TYPE = "honey_guide_close";
}
