/*
 * Sends a single code parameter to /account/bind/removeweixin and parses the reply as
 * AccountBindRemoveWeixin.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.AccountBindRemoveWeixin;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * 解绑微信账号操作
 */
public class AccountRemoveWeixinRequest extends ApiRequest<AccountBindRemoveWeixin> {
    public AccountRemoveWeixinRequest(String code) {
        super("/account/bind/removeweixin");
        mParams.put("code", code);
    }
}
