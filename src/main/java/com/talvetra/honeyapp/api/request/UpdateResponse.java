/*
 * ApiBean holding an action string, an ok flag and a nested PatchInfo with base and patch version
 * numbers, a patch file string and a sign string; it only stores values and checks nothing.
 */
package com.talvetra.honeyapp.api.request;

public class UpdateResponse extends ApiBean {

    private String action;

    private boolean ok;

    private PatchInfo data;


    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public PatchInfo getData() {
        return data;
    }

    public void setData(PatchInfo data) {
        this.data = data;
    }

    /**
     * The setters take snake_case parameter names but write the camelCase fields, and
     * reflection-based JSON mapping such as Gson's default matches the field names.
     */
    public static class PatchInfo{
        private int baseVersion;
        private int patchVersion;
        private String patchFile;
        private String sign;

        public int getBaseVersion() {
            return baseVersion;
        }

        public void setBaseVersion(int base_version) {
            baseVersion = base_version;
        }

        public int getPatchVersion() {
            return patchVersion;
        }

        public void setPatchVersion(int patch_version) {
            patchVersion = patch_version;
        }

        public String getPatchFile() {
            return patchFile;
        }

        public void setPatchFile(String patch_file) {
            patchFile = patch_file;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }

}
