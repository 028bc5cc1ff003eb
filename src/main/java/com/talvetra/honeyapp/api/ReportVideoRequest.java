/*
 * Builds the /user/report/video request for one video id, adding logid only when it is neither
 * null nor empty.
 */
package com.talvetra.honeyapp.api;

import android.text.TextUtils;

import com.talvetra.honeyapp.api.beans.UserReportVideo;
import com.talvetra.honeyapp.api.request.ApiRequest;

public class ReportVideoRequest extends ApiRequest<UserReportVideo> {
    public ReportVideoRequest(String video_id, String logId) {
        super("/user/report/video");

        mParams.put("videoid", video_id);
        if(!TextUtils.isEmpty(logId)){
            mParams.put("logid", logId);
        }
    }
}
