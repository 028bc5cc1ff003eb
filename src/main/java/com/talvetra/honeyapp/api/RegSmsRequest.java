/*
 * Sends the phone plus the action, challenge, validate and seccode values to /account/reg/sms, all
 * five passed through as given, and parses the reply as a plain ApiBean.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.ApiRequest;

public class RegSmsRequest extends ApiRequest<ApiBean> {
    public RegSmsRequest(String phoneNum, String action, String challenge, String validate, String seccode) {
        super("/account/reg/sms");
        mParams.put("phone", phoneNum);
        mParams.put("action", action);
        mParams.put("challenge", challenge);
        mParams.put("validate", validate);
        mParams.put("seccode", seccode);
    }
}
