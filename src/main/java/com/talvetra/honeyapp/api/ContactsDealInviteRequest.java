/*
 * Sends phone_num and iv to /contacts/deal/invite, both put in exactly as the caller passed them,
 * and parses a ContactsDealInvite reply.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.ContactsDealInvite;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * 处理邀请
 */
public class ContactsDealInviteRequest extends ApiRequest<ContactsDealInvite> {
    public ContactsDealInviteRequest(String phone_num, String iv) {
        super("/contacts/deal/invite");
        mParams.put("phone_num", phone_num);
        mParams.put("iv", iv);
    }
}
