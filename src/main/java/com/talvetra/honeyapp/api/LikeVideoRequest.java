/*
 * Builds the /video/like/set request for one video, sending logid only when it is neither null nor
 * empty.
 */
package com.talvetra.honeyapp.api;

import android.text.TextUtils;

import com.talvetra.honeyapp.api.beans.VideoLikeSet;
import com.talvetra.honeyapp.api.request.ApiRequest;

public class LikeVideoRequest extends ApiRequest<VideoLikeSet>{
    public LikeVideoRequest(String videoid, String logid) {
        super("/video/like/set");

        mParams.put("videoid", videoid);
        if(!TextUtils.isEmpty(logid)){
            mParams.put("logid", logid);
        }
    }
}
