/*
 * Sends the passwd, phone and code values to /account/bind/changephone as three separate
 * parameters, and parses the reply as AccountBindChangePhone.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.AccountBindChangePhone;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * 绑定手机操作
 */
public class AccountChangePhoneRequest extends ApiRequest<AccountBindChangePhone> {
    public AccountChangePhoneRequest(String passwd, String phone, String code) {
        super("/account/bind/changephone");
        mParams.put("passwd", passwd);
        mParams.put("phone", phone);
        mParams.put("code", code);
    }
}
