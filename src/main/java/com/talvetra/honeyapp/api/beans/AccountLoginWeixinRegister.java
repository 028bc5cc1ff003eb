/*
 * API response bean whose only payload is a UserLogin.DataEntity, read and written through getData
 * and setData.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;

public class AccountLoginWeixinRegister extends ApiBean {

    private UserLogin.DataEntity data;

    public void setData(UserLogin.DataEntity data) {
        this.data = data;
    }

    public UserLogin.DataEntity getData() {
        return data;
    }


}
