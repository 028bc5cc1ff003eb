/*
 * Sends the caller's token to /account/bind/changemomo under the parameter key accessToken, and
 * parses the reply as AccountBindChangeMomo.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.AccountBindChangeMomo;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * 绑定Momo账号操作
 */
public class AccountChangeMomoRequest extends ApiRequest<AccountBindChangeMomo> {
    public AccountChangeMomoRequest(String access_token) {
        super("/account/bind/changemomo");
        mParams.put("accessToken", access_token);
    }
}
