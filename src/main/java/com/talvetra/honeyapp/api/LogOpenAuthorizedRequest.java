/*
 * Reports to /log/open/authorized that an authorized user opened the app, with no parameters.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * <p>
 * 上报已授权用户打开
 * Url:/log/open/authorized
 * <p>
 * 上报已授权用户打开
 */
public class LogOpenAuthorizedRequest extends ApiRequest<ApiBean> {
    public LogOpenAuthorizedRequest() {
        super("/log/open/authorized");
    }


}
