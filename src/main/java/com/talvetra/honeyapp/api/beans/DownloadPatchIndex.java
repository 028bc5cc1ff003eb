package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;

public class DownloadPatchIndex extends ApiBean {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        private int action;
        private String base_version;
        private String patch_version;
        private String patch_file;
        private String sign;

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public String getBase_version() {
            return base_version;
        }

        public void setBase_version(String base_version) {
            this.base_version = base_version;
        }

        public String getPatch_version() {
            return patch_version;
        }

        public void setPatch_version(String patch_version) {
            this.patch_version = patch_version;
        }

        public String getPatch_file() {
            return patch_file;
        }

        public void setPatch_file(String patch_file) {
            this.patch_file = patch_file;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }
}
