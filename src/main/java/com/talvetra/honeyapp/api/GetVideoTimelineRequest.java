/*
 * Requests the video timeline of remoteid from position index, with hid set to the session id that
 * UserManager holds at build time.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.UserVideoTimeline;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.molive.account.UserManager;

public class GetVideoTimelineRequest extends ApiRequest<UserVideoTimeline>{

    public GetVideoTimelineRequest(int index, String remoteid) {
        super("/user/video/timeline");

        mParams.put("hid", UserManager.getInstance().getSessionId());
        mParams.put("index", index + "");
        mParams.put("remoteid", remoteid);
    }
}
