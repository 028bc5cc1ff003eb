/*
 * Requests a page of another user's videos. The first argument is sent as remoteid, while hid is
 * the current session id read from UserManager at build time.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.UserVideoBase;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.molive.account.UserManager;

public class GetRemoteVideosRequest extends ApiRequest<UserVideoBase> {

    public GetRemoteVideosRequest(String UserSession, int index, int count) {
        super("/user/video/remote");

        mParams.put("hid", UserManager.getInstance().getSessionId());
        mParams.put("remoteid", UserSession);
        mParams.put("index", index + "");
        mParams.put("count", count + "");
    }

}
