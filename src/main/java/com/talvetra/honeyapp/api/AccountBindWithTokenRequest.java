/*
 * Builds the request for /account/bind/bindwithtoken, sending the given token and phone as
 * parameters, and parses the reply as AccountBindBindPhone.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.AccountBindBindPhone;
import com.talvetra.honeyapp.api.request.ApiRequest;

public class AccountBindWithTokenRequest extends ApiRequest<AccountBindBindPhone> {
    public AccountBindWithTokenRequest(String token, String phone) {
        super("/account/bind/bindwithtoken");
        mParams.put("token", token);
        mParams.put("phone", phone);
    }
}
