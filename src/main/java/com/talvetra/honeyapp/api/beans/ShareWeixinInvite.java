/*
 * Response bean whose payload reuses ContactsDealRelation's DataEntity type, next to the error
 * code and message inherited from ApiBean.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;

public class ShareWeixinInvite extends ApiBean {
    private ContactsDealRelation.DataEntity data;

    public ContactsDealRelation.DataEntity getData() {
        return data;
    }

    public void setData(ContactsDealRelation.DataEntity data) {
        this.data = data;
    }
}
