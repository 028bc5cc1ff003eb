/*
 * Requests /config/app/get with the caller's marks string as its one parameter, returning a
 * ConfigAppGet bean.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.ConfigAppGet;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * 应用推荐配置
 */
public class ConfigAppGetRequest extends ApiRequest<ConfigAppGet> {
    public ConfigAppGetRequest(String marks) {
        super("/config/app/get");
        mParams.put("marks", marks);
    }
}
