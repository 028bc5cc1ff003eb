/*
 * Sends phone, code, passwd and action to /account/reg/verify_code and parses the reply as
 * PhoneChangeVerifyCode; the psw argument is stored under the key passwd.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.PhoneChangeVerifyCode;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * 验证短信
 */
public class RegVerifyCodeRequest extends ApiRequest<PhoneChangeVerifyCode> {
    public RegVerifyCodeRequest(String phone, String code, String psw, String action) {
        super("/account/reg/verify_code");
        mParams.put("phone", phone);
        mParams.put("code", code);
        mParams.put("passwd", psw);
        mParams.put("action", action);
    }
}
