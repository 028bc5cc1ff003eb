/*
 * Requests /config/poster/lists with no parameters and parses the reply as ConfigPosterLists.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.ConfigPosterLists;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * 发现推荐数据接口
 */
public class ConfigPosterListsRequest extends ApiRequest<ConfigPosterLists> {
    public ConfigPosterListsRequest() {
        super("/config/poster/lists");
    }
}
