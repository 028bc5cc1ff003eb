/*
 * Builds a page request for a video's comments; the last seen comment id and the log id are added
 * only when present.
 */
package com.talvetra.honeyapp.api;

import android.text.TextUtils;

import com.talvetra.honeyapp.api.beans.CommentsFetch;
import com.talvetra.honeyapp.api.request.ApiRequest;

public class GetCommentsRequest extends ApiRequest<CommentsFetch> {

    public GetCommentsRequest(String videoId, int index, String lastCommentId, int count, String logId) {
        super("/video/comment/lists");

        mParams.put("videoid", videoId);
        mParams.put("index", index + "");
        // This is the same test as TextUtils.isEmpty: a null or an empty string leaves last_cid
        // out.
        if (lastCommentId != null && !lastCommentId.isEmpty()) {
            mParams.put("last_cid", lastCommentId);
        }
        mParams.put("count", count + "");
        if(!TextUtils.isEmpty(logId)){
            mParams.put("logid", logId);
        }
    }
}
