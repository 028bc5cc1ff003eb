/*
 * Builds the /video/profile/get request, whose only parameter is the id of the video to describe.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.VideoProfileGet;
import com.talvetra.honeyapp.api.request.ApiRequest;

public class GetVideoProfileRequest extends ApiRequest<VideoProfileGet> {
    public GetVideoProfileRequest(String videoid) {
        super("/video/profile/get");
        mParams.put("videoid", videoid);
    }
}
