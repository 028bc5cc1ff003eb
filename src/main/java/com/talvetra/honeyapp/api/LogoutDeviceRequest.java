/*
 * Sends /account/logout/device with a device parameter, read from DeviceId.getDeviceId() when the
 * request is constructed, and parses the reply as AccountLogoutDevice.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.AccountLogoutDevice;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.honeyapp.foundation.util.DeviceId;

public class LogoutDeviceRequest extends ApiRequest<AccountLogoutDevice> {
    public LogoutDeviceRequest() {
        super("/account/logout/device");
        mParams.put("device", DeviceId.getDeviceId());
    }
}
