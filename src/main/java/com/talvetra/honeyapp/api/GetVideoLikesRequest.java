/*
 * Requests a page of the videos liked by the given user, who is sent as remoteid; the session id
 * goes under the key SessionId rather than hid.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.VideoLikeItems;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.molive.account.UserManager;

public class GetVideoLikesRequest extends ApiRequest<VideoLikeItems> {
    public GetVideoLikesRequest(String userid, int index, int count) {
        super("/video/like/items");

        mParams.put("SessionId", UserManager.getInstance().getSessionId());
        mParams.put("index", String.valueOf(index));
        mParams.put("count", String.valueOf(count));
        mParams.put("remoteid", userid);
    }
}
