/*
 * Updates the profile at /user/profile/update, sending only album, intro and name values that are
 * non-empty. If all three are null or empty, no profile field is sent.
 */
package com.talvetra.honeyapp.api;

import android.text.TextUtils;

import com.talvetra.honeyapp.api.beans.UseerProfileUpdate;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * <p>
 * 修改用户信息
 * Url:/user/profile/update
 * <p>
 * 修改用户信息
 */
public class UserProfileUpdateRequest extends ApiRequest<UseerProfileUpdate> {
    public UserProfileUpdateRequest(String album, String intro, String name) {
        super("/user/profile/update");
        if (!TextUtils.isEmpty(album)) {
            mParams.put("album", album);
        }
        if (!TextUtils.isEmpty(intro)) {
            mParams.put("intro", intro);
        }
        if (!TextUtils.isEmpty(name)) {
            mParams.put("name", name);
        }
    }


}
