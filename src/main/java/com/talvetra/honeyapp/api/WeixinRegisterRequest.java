/*
 * Builds the /account/login/weixin_register request and parses the reply as UserWxRegister. Sex,
 * avatar, nick and deviceName become parameters, while tmpid goes into mSettings.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.api.beans.UserWxRegister;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * 微信注册
 */
public class WeixinRegisterRequest extends ApiRequest<UserWxRegister> {
    public WeixinRegisterRequest(String tmpid, String sex, String nick, String avatar) {
        super("/account/login/weixin_register");
        mParams.put("sex", sex);
        mParams.put("avatar", avatar);
        mParams.put("nick", nick);
        mParams.put("deviceName", DeviceInfoUtil.getDeviceName());
        // tmpid is stored under the same mSettings key that LoginWeixinRequest uses.
        mSettings.put("tmpid", tmpid);
    }
}
