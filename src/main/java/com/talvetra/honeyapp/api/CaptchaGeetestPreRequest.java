/*
 * Requests /captcha/geetest/pre with no parameters and parses the reply as CaptchaGeetestPreBean.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.CaptchaGeetestPreBean;
import com.talvetra.honeyapp.api.request.ApiRequest;

public class CaptchaGeetestPreRequest extends ApiRequest<CaptchaGeetestPreBean> {
    public CaptchaGeetestPreRequest() {
        super("/captcha/geetest/pre");
    }
}
