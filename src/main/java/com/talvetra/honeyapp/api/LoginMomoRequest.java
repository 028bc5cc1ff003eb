/*
 * Builds the /account/login/login_momo request: the token is stored in mSettings under
 * ACCESS_TOKEN rather than among the parameters, and deviceName is an ordinary parameter.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.api.beans.UserLogin;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * Momo 登录
 */
public class LoginMomoRequest extends ApiRequest<UserLogin> {
    public LoginMomoRequest(String token) {
        super("/account/login/login_momo");
        mSettings.put("ACCESS_TOKEN", token);
        mParams.put("deviceName", DeviceInfoUtil.getDeviceName());
    }

}
