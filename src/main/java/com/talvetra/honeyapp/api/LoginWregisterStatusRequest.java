/*
 * Queries /account/login/wregister_status and parses an AccountLoginWRegisterStatus reply. The
 * code goes into mSettings under the upper-case key CODE, while deviceName goes into the ordinary
 * parameters.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.api.beans.AccountLoginWRegisterStatus;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * 查询微信注册状态
 */
public class LoginWregisterStatusRequest extends ApiRequest<AccountLoginWRegisterStatus> {
    public LoginWregisterStatusRequest(String code) {
        super("/account/login/wregister_status");
        mSettings.put("CODE", code);
        mParams.put("deviceName", DeviceInfoUtil.getDeviceName());
    }
}
