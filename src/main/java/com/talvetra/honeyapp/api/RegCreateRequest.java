/*
 * Builds the /account/reg/create request from the nick, sex, phone, avatar, password and token
 * values plus the device name, and parses the result as UserLogin.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.api.beans.UserLogin;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.honeyapp.foundation.util.StringUtils;

public class RegCreateRequest extends ApiRequest<UserLogin> {
    public RegCreateRequest(String password, String nick, String sex, String phone, String avatar, String token) {
        super("/account/reg/create");
        mParams.put("nick", nick);
        mParams.put("sex", sex);
        mParams.put("phone", phone);
        mParams.put("avatar", avatar);
        // Only the password is transformed, through StringUtils.encodePassword; every other
        // argument is stored exactly as passed.
        mParams.put("passwd", StringUtils.encodePassword(password));
        mParams.put("token", token);
        mParams.put("deviceName", DeviceInfoUtil.getDeviceName());
    }
}
