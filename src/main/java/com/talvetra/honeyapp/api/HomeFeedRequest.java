/*
 * Requests a page of feed videos from the path held by the chosen HomeFeedType. Every request
 * carries index, count, total and the network type code under netword. Only SUGGEST requests add
 * the location fields loctype, save and acc.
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
 * 获取发现和关注的视频列表
 * Url:/home/discover/index, /home/subscribe/index
 * 获取发现和关注的视频列表
 */
public class HomeFeedRequest extends ApiRequest<HomeDiscoverIndex> {

    public HomeFeedRequest(int index, int count, int total, HomeFeedType requestType) {
        super(requestType.getPath());
        mParams.put("index", index + "");
        mParams.put("count", count + "");
        mParams.put("total", total + "");
        mParams.put("netword", DeviceInfoUtil.getNetworkTypeCode() + "");
        // FOLLOW requests skip this block and send only the paging and network parameters.
        if (requestType == HomeFeedType.SUGGEST) {
            // The Google locater gives loctype 1 and save 1, and any other locater gives 0 and 0.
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

    /**
     * Each constant holds the request path the constructor passes to super, so choosing the type
     * also chooses the endpoint.
     */
    public enum HomeFeedType {
        SUGGEST("/home/discover/index"),
        FOLLOW("/home/subscribe/index");
        private String path;

        HomeFeedType(String requestPath) {
            this.path = requestPath;
        }

        public String getPath() {
            return path;
        }


    }
}
