/*
 * A register response whose data is the same UserLogin.DataEntity, so getUserid and the ims list
 * read the same way as after login.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;

public class UserWxRegister extends ApiBean {

    private UserLogin.DataEntity data;

    public void setData(UserLogin.DataEntity data) {
        this.data = data;
    }

    public UserLogin.DataEntity getData() {
        return data;
    }



}
