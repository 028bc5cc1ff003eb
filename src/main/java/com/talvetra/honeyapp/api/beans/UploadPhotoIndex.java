/*
 * Response bean whose nested DataEntity holds a filename and a msg string; other beans use this
 * same DataEntity as their payload type.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;

public class UploadPhotoIndex extends ApiBean {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    /**
     * UploadPhotoAlbum, UseerProfileUpdate and UserProfileSettingData all type their payload with
     * this class, so a field change here alters all of them.
     */
    public static class DataEntity {
        private String filename;
        private String msg;

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
