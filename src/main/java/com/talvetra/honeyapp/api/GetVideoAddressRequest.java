/*
 * Builds the /video/address/get request for a video in three forms, which differ in whether they
 * carry source and logid; every form adds the current network type code.
 */
package com.talvetra.honeyapp.api;

import android.text.TextUtils;

import com.talvetra.honeyapp.api.beans.VideoAddressGet;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.honeyapp.DeviceInfoUtil;

public class GetVideoAddressRequest extends ApiRequest<VideoAddressGet>{
    public static final String SOURCE_FOLLOW= "follow";
    public static final String SOURCE_DISCOVER= "discover";

    /**
     * source and logid are sent even when null or empty, unlike in the two-argument form below.
     */
    public GetVideoAddressRequest(String videoid, String source, String logid) {
        super("/video/address/get");

        mParams.put("videoid", videoid);
        mParams.put("source", source);
        mParams.put("logid", logid);
        // The network code is read when the request is built, not when it is posted.
        mParams.put("network", DeviceInfoUtil.getNetworkTypeCode() + "");
    }

    public GetVideoAddressRequest(String videoid, String logid) {
        super("/video/address/get");

        mParams.put("videoid", videoid);
        if(!TextUtils.isEmpty(logid)){
            mParams.put("logid", logid);
        }
        mParams.put("network", DeviceInfoUtil.getNetworkTypeCode() + "");
    }

    public GetVideoAddressRequest(String videoid) {
        super("/video/address/get");

        mParams.put("videoid", videoid);
        mParams.put("network", DeviceInfoUtil.getNetworkTypeCode() + "");
    }

}
