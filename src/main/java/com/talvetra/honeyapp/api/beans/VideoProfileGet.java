/*
 * Wraps a GenerateVideoEntity as the data of an ApiBean response; getData returns null until
 * setData or a parser fills it.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;

public class VideoProfileGet extends ApiBean {
    public VideoProfileGet() {
    }

    private GenerateVideoEntity data;

    public GenerateVideoEntity getData() {
        return data;
    }

    public void setData(GenerateVideoEntity data) {
        this.data = data;
    }
}
