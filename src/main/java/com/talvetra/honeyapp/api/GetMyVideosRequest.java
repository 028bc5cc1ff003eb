/*
 * Requests a page of the current user's own videos, passing as hid the session id that UserManager
 * holds at the moment the request is built.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.UserVideoBase;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.molive.account.UserManager;

public class GetMyVideosRequest extends ApiRequest<UserVideoBase> {
    public GetMyVideosRequest(int index, int count) {
        super("/user/video/my");

        mParams.put("hid", UserManager.getInstance().getSessionId());
        mParams.put("index", index + "");
        mParams.put("count", count + "");
    }
}
