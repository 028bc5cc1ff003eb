/*
 * Response bean whose nested DataEntity holds a url string and the ints is_open and play_count,
 * the same fields that VideoAddressGet and VideoPublishSetPrivateStatus declare in their own
 * separate classes.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;

public class VideoPublishRemove extends ApiBean {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        private String url;
        /**
         * Both ints are primitive and read 0 when absent, so an unset payload also shows 0 for
         * each.
         */
        private int is_open;
        private int play_count;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getIs_open() {
            return is_open;
        }

        public void setIs_open(int is_open) {
            this.is_open = is_open;
        }

        public int getPlay_count() {
            return play_count;
        }

        public void setPlay_count(int play_count) {
            this.play_count = play_count;
        }
    }
}
