/*
 * Sends a single code parameter to /account/bind/changeweixin and parses the reply as
 * AccountBindChangeWeixin.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.AccountBindChangeWeixin;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * 绑定微信账号操作
 */
public class AccountChangeWeixinRequest extends ApiRequest<AccountBindChangeWeixin> {
    public AccountChangeWeixinRequest(String code) {
        super("/account/bind/changeweixin");
        mParams.put("code", code);
    }
}
