/*
 * Requests nearby places from /poi/index/fetch for a page given by index and count. The location
 * comes either from LocationHelper or from the caller. applyLocation fills the form and flags a
 * position of exactly "0","0" as invalid. post then fails such a request locally instead of
 * sending it.
 */
package com.talvetra.honeyapp.api;

import com.drarelio.location.LocaterType;
import com.drarelio.location.LocationClient;
import com.talvetra.honeyapp.api.beans.PoiIndexFetch;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.honeyapp.foundation.location.LocationHelper;

/**
 * <p>
 * 获取发现页地点
 * Url:/poi/index/fetch
 * <p>
 * 获取发现页地点
 */
public class PoiIndexFetchRequest extends ApiRequest<PoiIndexFetch> {
    //true 为位置无效
    private boolean invalidPosition = false;

    public PoiIndexFetchRequest(int index, int count) {
        super("/poi/index/fetch");
        // Latitude and longitude are read from LocationHelper when the request is built, not when
        // it is posted.
        applyLocation(index, count, LocationHelper.getLatitude(), LocationHelper.getLongitude());
    }

    public PoiIndexFetchRequest(int index, int count, String latitude, String longitude) {
        super("/poi/index/fetch");
        applyLocation(index, count, latitude, longitude);
    }

    private void applyLocation(int index, int count, String latitude, String longitude) {
        // Only the exact string "0" for both coordinates counts as invalid. A single zero
        // coordinate, or "0.0", still gets sent.
        if ("0".equals(latitude) && "0".equals(longitude)) {
            invalidPosition = true;
        }
        mParams.put("lat", latitude);
        mParams.put("lng", longitude);
        mParams.put("alt", LocationHelper.getAltitude());
        mParams.put("index", index + "");
        mParams.put("count", count + "");
        // The Google locater sends loctype 1, and any other sends 0.
        if (LocationClient.getLocaterType() == LocaterType.GOOGLE) {
            mParams.put("loctype", "1");
        } else {
            mParams.put("loctype", "0");
        }
    }

    @Override
    public void post(ApiCallback<PoiIndexFetch> callback) {
        // With an invalid position the callback gets onError(0, "wrong position") and no request
        // goes out.
        if (invalidPosition && callback != null) {
            callback.onError(0, "wrong position");
        } else {
            super.post(callback);
        }
    }

}
