/*
 * Builds the /account/login/login_weixin request: tmpid is kept in mSettings instead of the
 * parameters, while deviceName is sent as a parameter.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.api.beans.UserLogin;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * 登录，微信授权
 */
public class LoginWeixinRequest extends ApiRequest<UserLogin> {
    public LoginWeixinRequest(String tmpid) {
        super("/account/login/login_weixin");
        mSettings.put("tmpid", tmpid);
        mParams.put("deviceName", DeviceInfoUtil.getDeviceName());
    }
}
