/*
 * Posts the password, phone number and verification code unchanged, as passwd, phone and code, to
 * /account/bind/bindphone.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.AccountBindBindPhone;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * <p>
 * 二次绑定手机号
 * Url:/account/bind/bindphone
 * <p>
 * 二次绑定手机号
 */
public class BindPhoneRequest extends ApiRequest<AccountBindBindPhone> {
    public BindPhoneRequest(String passwd, String phone, String code) {
        super("/account/bind/bindphone");
        mParams.put("passwd", passwd);
        mParams.put("phone", phone);
        mParams.put("code", code);
    }


}
