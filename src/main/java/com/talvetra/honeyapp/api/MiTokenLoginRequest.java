/*
 * Logs in at /account/login/mitoken, sending only the given token, with no device id.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * <p>
 * 使用小米token登录
 * Url:/account/login/mitoken
 * <p>
 * 使用小米token登录
 */
public class MiTokenLoginRequest extends ApiRequest<ApiBean> {
    public MiTokenLoginRequest(String token) {
        super("/account/login/mitoken");
        mParams.put("token", token);
    }


}
