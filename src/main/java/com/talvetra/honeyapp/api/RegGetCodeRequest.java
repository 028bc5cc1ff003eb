/*
 * Sends a single phone parameter to /account/reg/getcode and reads the reply as a generic
 * DataResponse.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.honeyapp.api.request.DataResponse;

public class RegGetCodeRequest extends ApiRequest<DataResponse> {
    public RegGetCodeRequest(String phone) {
        super("/account/reg/getcode");
        mParams.put("phone", phone);
    }
}
