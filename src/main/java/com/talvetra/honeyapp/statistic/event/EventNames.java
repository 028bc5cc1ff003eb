/*
 * Event names that EventReporter.trackEvent accepts; any other name is ignored there, and
 * sendEvent appends the build number to the name before sending it to Answers.
 */
package com.talvetra.honeyapp.statistic.event;

public interface EventNames {
    /**
     * App进程启动
     */
    String EVENT_APP_LAUNCH = "Event_App_Launch";
    /**
     * App退出
     */
    String EVENT_APP_EXIT = "Event_App_Exit";
    /**
     * app激活
     */
    String EVENT_APP_ACTIVATE = "Event_App_Activate";
    /**
     * App更新
     */
    String EVENT_APP_UPDATE = "Event_App_Update";
    /**
     * 市场统计
     */
    String EVENT_MARKET_STATE = "Event_Market_State";
    /**
     * 版本统计
     */
    String EVENT_VERSION_STAT = "Event_Version_Stat";
    /**
     * 登出统计
     */
    String EVENT_LOGOUT_STAT = "Event_Logout_Stat";
    /**
     * 登录统计
     */
    String EVENT_LOGIN_STAT = "Event_Login_Stat";

}
