/*
 * Holds the fixed strings that the WeChat bridge classes share: two app ids (callers pick one by
 * Flags.enabled), the authorization scope sent with SendAuth, a parameter key, and event action
 * names grouped by auth, share and pay outcome. WeixinShare matches incoming event names against
 * the three share actions to decide which ShareListener callback fires.
 */
package com.talvetra.molive.sdkbridge.wechat;

public interface WeixinConstants {

    public static final String appIdMain = "<WECHAT_APP_ID_MAIN>";

    public static final String appIdAlt = "<WECHAT_APP_ID_ALT>";

    public static final String authScope = "snsapi_userinfo";

    public static final String paramWxCode = "param_wx_code";


    /** weixin auth**/
    public static final String actionCodeSuccess = "com.talvetra.honeyapp.wx.code_success";

    public static final String actionCodeFailed = "com.talvetra.honeyapp.wx.code_failed";

    public static final String actionCodeCancel = "com.talvetra.honeyapp.wx.code_cancel";


    /** weixin share**/
    public static final String actionShareSuccess = "com.talvetra.honeyapp.wx.share_success";

    public static final String actionShareFailed = "com.talvetra.honeyapp.wx.share_failed";

    public static final String actionShareCancel = "com.talvetra.honeyapp.wx.share_cancel";


    /** weixin pay**/
    public static final String actionPaySuccess = "com.talvetra.honeyapp.wx.pay_success";

    public static final String actionPayFailed = "com.talvetra.honeyapp.wx.pay_failed";
}
