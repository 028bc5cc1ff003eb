/*
 * Holds a share reply whose DataEntity carries title, desc, cover, url and web_url strings plus an
 * int is_open, all stored exactly as given.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;

public class ShareVideoIndex extends ApiBean {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        private String title;
        private String desc;
        private String cover;
        /**
         * url and web_url are separate fields, and the class does not derive one from the other,
         * so each must be set on its own.
         */
        private String url;
        private String web_url;
        /**
         * An int, not a boolean, that defaults to 0; its setter accepts any value.
         */
        private int is_open;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getWeb_url() {
            return web_url;
        }

        public void setWeb_url(String web_url) {
            this.web_url = web_url;
        }

        public int getIs_open() {
            return is_open;
        }

        public void setIs_open(int is_open) {
            this.is_open = is_open;
        }
    }
}
