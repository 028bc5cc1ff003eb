/*
 * Requests discover-page videos with the paging values index, count and total plus the network
 * type code, sent under the key netword.
 */
package com.talvetra.honeyapp.api;

import com.drarelio.location.LocaterType;
import com.drarelio.location.LocationClient;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.api.beans.HomeDiscoverIndex;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.honeyapp.foundation.location.LocationHelper;

/**
 * <p>
 * 发现页推荐视频
 * Url:/home/discover/index
 * <p>
 * 发现页推荐视频
 */
public class HomeDiscoverIndexRequest extends ApiRequest<HomeDiscoverIndex> {
    public HomeDiscoverIndexRequest(int index, int count, int total) {
        super("/home/discover/index");
        mParams.put("index", index + "");
        mParams.put("count", count + "");
        mParams.put("total", total + "");
        mParams.put("netword", DeviceInfoUtil.getNetworkTypeCode() + "");
        // The Google locater sends loctype 1 and save 1, and any other locater sends 0 and 0. The
        // accuracy value acc is sent in both cases.
        if (LocationClient.getLocaterType() == LocaterType.GOOGLE) {
            mParams.put("loctype", "1");
            mParams.put("save", "1");
            mParams.put("acc", LocationHelper.getAccuracy() + "");
        } else {
            mParams.put("loctype", "0");
            mParams.put("save", "0");
            mParams.put("acc", LocationHelper.getAccuracy() + "");
        }
    }


}
