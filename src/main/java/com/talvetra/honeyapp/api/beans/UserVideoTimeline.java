/*
 * Response bean whose nested DataEntity holds an hid, the ints index, remain and is_following, and
 * a list of BlocksEntity groups, each holding its own list of GenerateVideoEntity items. Items are
 * reached in two steps: getBlocks(), then each block's getVideos().
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;
import java.io.Serializable;
import java.util.List;

public class UserVideoTimeline extends ApiBean {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        private String hid;
        private int index;
        private int remain;
        /**
         * An int, not a boolean, so it reads 0 when unset.
         */
        private int is_following;
        /**
         * Null until set; a block's videos list can be null too, so both levels need a check.
         */
        private List<BlocksEntity> blocks;

        public String getHid() {
            return hid;
        }

        public void setHid(String hid) {
            this.hid = hid;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getRemain() {
            return remain;
        }

        public void setRemain(int remain) {
            this.remain = remain;
        }

        public int getIs_following() {
            return is_following;
        }

        public void setIs_following(int is_following) {
            this.is_following = is_following;
        }

        public List<BlocksEntity> getBlocks() {
            return blocks;
        }

        public void setBlocks(List<BlocksEntity> blocks) {
            this.blocks = blocks;
        }

        /**
         * Implements Serializable, which its enclosing DataEntity does not, so a block may be
         * passed where a Serializable is required but the whole payload may not.
         */
        public static class BlocksEntity implements Serializable {
            private List<GenerateVideoEntity> videos;

            public List<GenerateVideoEntity> getVideos() {
                return videos;
            }

            public void setVideos(List<GenerateVideoEntity> videos) {
                this.videos = videos;
            }
        }
    }
}
