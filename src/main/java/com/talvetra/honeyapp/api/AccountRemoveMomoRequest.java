/*
 * Sends the caller's token to /account/bind/removemomo under the key access_token, and parses the
 * reply as AccountBindRemoveMomo.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.AccountBindRemoveMomo;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * 解绑Momo账号操作
 */
public class AccountRemoveMomoRequest extends ApiRequest<AccountBindRemoveMomo> {
    public AccountRemoveMomoRequest(String access_token) {
        super("/account/bind/removemomo");
        mParams.put("access_token", access_token);
    }
}
