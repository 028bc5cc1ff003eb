/*
 * Removes the relation with one user by posting their remoteid unchanged to /user/relation/remove.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.UserRelationRemoveData;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * <p>
 * 解除与某个用户的关系
 * Url:/user/relation/remove
 * <p>
 * 解除与某个用户的关系
 */
public class UserRelationRemoveRequest extends ApiRequest<UserRelationRemoveData> {
    public UserRelationRemoveRequest(String remoteid) {
        super("/user/relation/remove");
        mParams.put("remoteid", remoteid);
    }


}
