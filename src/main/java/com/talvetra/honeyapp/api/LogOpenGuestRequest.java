/*
 * Reports a guest-mode open to /log/open/guest, with no parameters.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * <p>
 * 游客模式
 * Url:/log/open/guest
 * <p>
 * 游客模式
 */
public class LogOpenGuestRequest extends ApiRequest<ApiBean> {
    public LogOpenGuestRequest() {
        super("/log/open/guest");
    }


}
