/*
 * Response bean whose payload reuses UploadVideoIndex's DataEntity, so it carries a single
 * filename string.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;

public class UploadVideoCover extends ApiBean {
    private UploadVideoIndex.DataEntity data;

    public UploadVideoIndex.DataEntity getData() {
        return data;
    }

    public void setData(UploadVideoIndex.DataEntity data) {
        this.data = data;
    }
}
