/*
 * Sends token and phone to /account/bind/removephone; the reply is typed only as the generic
 * ApiBean rather than a dedicated bean.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * 解绑手机操作
 */
public class AccountRemovePhoneRequest extends ApiRequest<ApiBean> {
    public AccountRemovePhoneRequest(String token, String phone) {
        super("/account/bind/removephone");
        mParams.put("token", token);
        mParams.put("phone", phone);
    }
}
