/*
 * Builds the /video/comment/del request, naming the comment by cid together with the video it
 * belongs to.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.VideoCommentDelBean;
import com.talvetra.honeyapp.api.request.ApiRequest;

public class DeleteCommentRequest extends ApiRequest<VideoCommentDelBean> {

    public DeleteCommentRequest(String cid, String videoid) {
        super("/video/comment/del");

        mParams.put("cid", cid);
        mParams.put("videoid", videoid);
    }
}
