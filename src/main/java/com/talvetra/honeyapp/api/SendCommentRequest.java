/*
 * Builds the request that publishes a comment on a video; remoteid and logid are each added only
 * when they are non-empty.
 */
package com.talvetra.honeyapp.api;

import android.text.TextUtils;

import com.talvetra.honeyapp.api.beans.VideoCommentsSend;
import com.talvetra.honeyapp.api.request.ApiRequest;

public class SendCommentRequest extends ApiRequest<VideoCommentsSend> {

    public SendCommentRequest(String videoId, String content, @android.support.annotation.Nullable String remoteId, String logid) {
        super("/video/comment/pub");

        mParams.put("videoid", videoId);
        mParams.put("content", content);
        // A null or empty remoteId leaves the parameter out entirely.
        if (!TextUtils.isEmpty(remoteId))
            mParams.put("remoteid", remoteId);
        if (!TextUtils.isEmpty(logid))
            mParams.put("logid", logid);
    }
}
