/*
 * Builds the /video/publish/remove request for one video; a null or empty logid is left out of the
 * parameters.
 */
package com.talvetra.honeyapp.api;

import android.text.TextUtils;

import com.talvetra.honeyapp.api.beans.VideoPublishRemove;
import com.talvetra.honeyapp.api.request.ApiRequest;

public class RemoveVideoRequest extends ApiRequest<VideoPublishRemove> {
    public RemoveVideoRequest(String videoid, String logid) {
        super("/video/publish/remove");

        mParams.put("videoid", videoid);
        if(!TextUtils.isEmpty(logid)){
            mParams.put("logid", logid);
        }
    }
}
