package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.db.UserInfo;

/**
 * Another user's profile; the payload is the user row that the DB keeps.
 */
public class UserProfileIndex extends ApiBean {
    private UserInfo data;

    public UserInfo getData() {
        return data;
    }

    public void setData(UserInfo data) {
        this.data = data;
    }

    public static class DataEntity extends UserInfo {
    }
}
