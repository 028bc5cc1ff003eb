/*
 * Builds the /account/bind/bindweixin request, whose only parameter is the code passed to the
 * constructor.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.AccountBindBindWeixin;
import com.talvetra.honeyapp.api.request.ApiRequest;

public class BindWeixinRequest extends ApiRequest<AccountBindBindWeixin>{
    public BindWeixinRequest(String code) {
        super("/account/bind/bindweixin");

        mParams.put("code", code);
    }
}
