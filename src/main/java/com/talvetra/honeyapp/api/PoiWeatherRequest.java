/*
 * Builds a /poi/index/fetch request with the fixed values loctype 1, index 0 and count 20.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.PoiWeatherInfo;
import com.talvetra.honeyapp.api.request.ApiRequest;

public class PoiWeatherRequest extends ApiRequest<PoiWeatherInfo> {


    protected PoiWeatherRequest(String url) {
        super("/poi/index/fetch");
        mParams.put("loctype", 1 + "");
        mParams.put("index", "0");
        mParams.put("count", "20");

    }
}
