/*
 * Requests the relation contact list from /contacts/deal/relation, sending this device's id as the
 * device parameter.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.ContactsDealRelation;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.honeyapp.foundation.util.DeviceId;

/**
 * <p>
 * 获取关系通讯录
 * Url:/contacts/deal/relation
 * <p>
 * 获取关系通讯录
 */
public class ContactsDealRelationRequest extends ApiRequest<ContactsDealRelation> {
    public ContactsDealRelationRequest() {
        super("/contacts/deal/relation");
        mParams.put("device", DeviceId.getDeviceId());
    }
}
