/*
 * Builds the /video/publish/setprivatestatus request with videoid and is_open, and adds logid only
 * when one is supplied.
 */
package com.talvetra.honeyapp.api;

import android.text.TextUtils;

import com.talvetra.honeyapp.api.beans.VideoPublishSetPrivateStatus;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * 修改视频发布状态
 */
public class VideoSetPrivateStatusRequest extends ApiRequest<VideoPublishSetPrivateStatus> {
    public VideoSetPrivateStatusRequest(String videoid, int is_open, String logid) {
        super("/video/publish/setprivatestatus");
        mParams.put("videoid", videoid);
        mParams.put("is_open", "" + is_open);
        // TextUtils.isEmpty is true both for null and for an empty string, so either case leaves
        // the logid key out entirely.
        if (!TextUtils.isEmpty(logid)) {
            mParams.put("logid", logid);
        }
    }
}
