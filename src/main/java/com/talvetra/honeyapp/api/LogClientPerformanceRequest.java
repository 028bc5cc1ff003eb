/*
 * Posts the fr and log strings unchanged to /log/client/performance.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * <p>
 * 客户端性能统计
 * Url:/log/client/performance
 * <p>
 * 客户端性能统计
 */
public class LogClientPerformanceRequest extends ApiRequest<ApiBean> {
    public LogClientPerformanceRequest(String fr, String log) {
        super("/log/client/performance");
        mParams.put("fr", fr);
        mParams.put("log", log);
    }


}
