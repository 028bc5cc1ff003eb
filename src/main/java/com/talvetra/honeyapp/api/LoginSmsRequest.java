/*
 * Sends phone and code to /account/login/login_sms as two parameters, and parses the reply as
 * UserLogin.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.UserLogin;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * 手机登录
 */
public class LoginSmsRequest extends ApiRequest<UserLogin> {
    public LoginSmsRequest(String phoneNum, String code) {
        super("/account/login/login_sms");
        mParams.put("phone", phoneNum);
        mParams.put("code", code);
    }
}
