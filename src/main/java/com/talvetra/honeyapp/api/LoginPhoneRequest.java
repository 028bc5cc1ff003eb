/*
 * Builds the /account/login/login_phone request from the phone, passwd and deviceName parameters,
 * and parses the reply as UserLogin.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.api.beans.UserLogin;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.honeyapp.foundation.util.StringUtils;

/**
 * 手机登录
 */
public class LoginPhoneRequest extends ApiRequest<UserLogin> {
    public LoginPhoneRequest(String phoneNum, String password) {
        super("/account/login/login_phone");
        mParams.put("phone", phoneNum);
        // The password is passed through StringUtils.encodePassword before it is stored, so the
        // caller's raw text is not what goes into the parameters.
        mParams.put("passwd", StringUtils.encodePassword(password));
        mParams.put("deviceName", DeviceInfoUtil.getDeviceName());
    }
}
