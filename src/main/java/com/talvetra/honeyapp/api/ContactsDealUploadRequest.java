/*
 * Posts the contacts and iv strings exactly as the caller gives them to /contacts/deal/upload,
 * together with this device's id as device.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.ContactsDealUpload;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.honeyapp.foundation.util.DeviceId;

/**
 * <p>
 * 上传通信录
 * Url:/contacts/deal/upload
 * <p>
 * 上传通信录
 */
public class ContactsDealUploadRequest extends ApiRequest<ContactsDealUpload> {
    public ContactsDealUploadRequest(String contacts, String iv) {
        super("/contacts/deal/upload");
        mParams.put("contacts", contacts);
        mParams.put("iv", iv);
        mParams.put("device", DeviceId.getDeviceId());

    }


}
