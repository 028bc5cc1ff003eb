/*
 * Request to the account bind path that sends an access token as a parameter and expects an
 * AccountBindBindMomo bean in the reply.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.AccountBindBindMomo;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * <p>
 * 绑定账号
 * <p>
 * 绑定账号
 */
public class AccountBindMomoRequest extends ApiRequest<AccountBindBindMomo> {
    public AccountBindMomoRequest(String access_token) {
        super("/account/bind/bindmomo");
        mParams.put("access_token", access_token);
    }


}
