/*
 * Builds the attribute set for each event in EventNames, reading the current user and device at
 * call time. Each builder wraps its puts in a try and returns whatever was added before any
 * exception, so a failing lookup yields a partial set instead of an error. trackAppUpdate in
 * EventReporter passes buildUpdateValues to trackEvent.
 */
package com.talvetra.honeyapp.statistic.event;

import android.content.ContentValues;

import com.talvetra.honeyapp.foundation.util.DateFormatter;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.molive.account.UserManager;

import java.util.Date;

public class EventValues {

    public static ContentValues buildUpdateValues(String newVersionLink) {
        ContentValues cv = new ContentValues();

        try {
            cv.put("CurrentVersion", DeviceInfoUtil.getAppBuildNumber());
            cv.put("newVersionLink", newVersionLink);
            // The channel is taken from the device uuid here and in every other builder in this
            // class.
            cv.put("currentChannel", DeviceInfoUtil.getDeviceUuid());
            cv.put("UserId", UserManager.getInstance().getUserId());
            cv.put("LoginType", UserManager.getInstance().getLoginType());
            cv.put("UserNick", UserManager.getInstance().getNick());

        } catch (Exception e) {}

        return cv;
   }

    public static ContentValues buildLaunchValues() {
        ContentValues cv = new ContentValues();

        try {
            // Formatted when the values are built, which can be earlier than when the event is
            // sent.
            cv.put("launchTime", DateFormatter.format(new Date()));
            cv.put("LoginType", UserManager.getInstance().getLoginType());
            cv.put("UserId", UserManager.getInstance().getUserId());
            cv.put("currentChannel", DeviceInfoUtil.getDeviceUuid());
        } catch(Exception e) {}

        return cv;
    }

    public static ContentValues buildExitValues() {
        ContentValues cv = new ContentValues();

        try {
            cv.put("exitTime", DateFormatter.format(new Date()));
            cv.put("LoginType", UserManager.getInstance().getLoginType());
            cv.put("UserId", UserManager.getInstance().getUserId());
            cv.put("currentChannel", DeviceInfoUtil.getDeviceUuid());
        } catch (Exception e) {}

        return cv;
    }

    public static ContentValues buildActivateValues() {
        ContentValues cv = new ContentValues();

        try {
            // Activation carries only the time and channel, with no user fields.
            cv.put("activitedTime", DateFormatter.format(new Date()));
            cv.put("currentChannel", DeviceInfoUtil.getDeviceUuid());
        } catch (Exception e) {}

        return cv;
    }

    public static ContentValues buildMarketStateValues() {
        ContentValues cv = new ContentValues();

        try {
            cv.put("LoginType", UserManager.getInstance().getLoginType());
            cv.put("UserId", UserManager.getInstance().getUserId());
            cv.put("currentChannel", DeviceInfoUtil.getDeviceUuid());
        } catch(Exception e) {}

        return cv;
    }

    public static ContentValues buildVersionValues() {
        ContentValues cv = new ContentValues();

        try {
            cv.put("UserId", UserManager.getInstance().getUserId());
            cv.put("currentVersion", DeviceInfoUtil.getAppBuildNumber());
            cv.put("currentChannel", DeviceInfoUtil.getDeviceUuid());

        } catch (Exception e) {}

        return cv;
    }

    public static ContentValues buildLoginValues() {
        ContentValues cv = new ContentValues();
        try {
            cv.put("LoginTime", DateFormatter.format(new Date()));
            cv.put("LoginType", UserManager.getInstance().getLoginType());
            cv.put("UserId", UserManager.getInstance().getUserId());
            cv.put("NickName", UserManager.getInstance().getNick());
            cv.put("currentChannel", DeviceInfoUtil.getDeviceUuid());
        } catch (Exception e) {}

        return cv;
    }

    /**
     * Records whether the logout code was 0 along with the user and channel.
     */
    public static ContentValues buildLogoutValues(int logoutCode) {
        ContentValues cv = new ContentValues();
        try {
            // True only for code 0; as a Boolean it reaches Answers as the text true or false
            // through sendEvent.
            cv.put("IsTickOff", logoutCode == 0);
            cv.put("LoginType", UserManager.getInstance().getLoginType());
            cv.put("LogoutTime", DateFormatter.format(new Date()));
            cv.put("LoginType", UserManager.getInstance().getLoginType());
            cv.put("UserId", UserManager.getInstance().getUserId());
            cv.put("NickName", UserManager.getInstance().getNick());
            cv.put("currentChannel", DeviceInfoUtil.getDeviceUuid());
        } catch (Exception e) {}

        return cv;
    }
}
