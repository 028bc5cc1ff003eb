/*
 * Response bean whose payload reuses MusicRecommendIndex's DataEntity type, next to the inherited
 * error code and message.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;

public class VideoTagUpload extends ApiBean {
    private MusicRecommendIndex.DataEntity data;

    public MusicRecommendIndex.DataEntity getData() {
        return data;
    }

    public void setData(MusicRecommendIndex.DataEntity data) {
        this.data = data;
    }
}
