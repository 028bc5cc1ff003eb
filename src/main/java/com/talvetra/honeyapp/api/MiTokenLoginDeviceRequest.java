/*
 * Logs in at /account/login/mitoken with the given token and, unlike MiTokenLoginRequest, also
 * sends this device's id as device.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.honeyapp.foundation.util.DeviceId;

/**
 * <p>
 * 使用小米token登录
 * Url:/account/login/mitoken
 * <p>
 * 使用小米token登录
 */
public class MiTokenLoginDeviceRequest extends ApiRequest<ApiBean> {
    public MiTokenLoginDeviceRequest(String token) {
        super("/account/login/mitoken");
        mParams.put("token", token);
        mParams.put("device", DeviceId.getDeviceId());
    }


}
