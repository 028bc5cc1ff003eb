/*
 * Response bean whose nested DataEntity holds an int remain and a list of VideoEntity items, each
 * carrying only a video_guid string.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;
import java.util.List;

public class VideoLikeItems extends ApiBean {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        /**
         * A primitive int that reads 0 when not set.
         */
        private int remain;
        /**
         * Null until set; a guid is reached through getData(), getVideos(), then each item's
         * getVideo_guid().
         */
        private List<VideoEntity> videos;

        public int getRemain() {
            return remain;
        }

        public void setRemain(int remain) {
            this.remain = remain;
        }

        public List<VideoEntity> getVideos() {
            return videos;
        }

        public void setVideos(List<VideoEntity> videos) {
            this.videos = videos;
        }

        /**
         * Declared static, so items are created without a DataEntity instance.
         */
        public static class VideoEntity {
            private String video_guid;

            public String getVideo_guid() {
                return video_guid;
            }

            public void setVideo_guid(String video_guid) {
                this.video_guid = video_guid;
            }
        }
    }
}
