/*
 * Sets the follow_protect flag at /user/profile/setting, sending "1" when isProtected is true and
 * "0" when it is false.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.UserProfileSettingData;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * <p>
 * 设置全局属性
 * Url:/user/profile/setting
 * <p>
 * 设置全局属性
 */
public class UserProfileSettingRequest extends ApiRequest<UserProfileSettingData> {
    public static final int FOLLOW_PROTECT_ON = 1;
    public static final int FOLLOW_PROTECT_OFF = 0;

    public UserProfileSettingRequest(boolean isProtected) {
        super("/user/profile/setting");
        mParams.put("follow_protect", isProtected ? String.valueOf(FOLLOW_PROTECT_ON) : String.valueOf(FOLLOW_PROTECT_OFF));
    }


}
