/*
 * Holds a reply whose DataEntity carries an action string, two int version numbers (base_version
 * and patch_version), a patch_file string and a sign string, all stored exactly as given.
 */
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
        private String action;
        /**
         * Both version fields are ints that default to 0. The class does not check that
         * patch_version exceeds base_version, so a pair such as 5 and 3 is kept unchanged.
         */
        private int base_version;
        private int patch_version;
        private String patch_file;
        /**
         * Kept as an opaque string; this class does not compare it with patch_file or check it in
         * any way.
         */
        private String sign;

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public int getBase_version() {
            return base_version;
        }

        public void setBase_version(int base_version) {
            this.base_version = base_version;
        }

        public int getPatch_version() {
            return patch_version;
        }

        public void setPatch_version(int patch_version) {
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
