/*
 * Response bean whose payload reuses UploadPhotoIndex's DataEntity, which holds a filename and a
 * msg string.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;

public class UserProfileSettingData extends ApiBean {
    private UploadPhotoIndex.DataEntity data;

    public UploadPhotoIndex.DataEntity getData() {
        return data;
    }

    public void setData(UploadPhotoIndex.DataEntity data) {
        this.data = data;
    }
}
