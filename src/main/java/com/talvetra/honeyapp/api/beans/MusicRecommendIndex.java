/*
 * Carries a reply whose DataEntity holds a guid string, a float music_weight and a list of
 * ListsEntity tracks, each with a track_id, track_name and track_url.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;
import java.util.List;

public class MusicRecommendIndex extends ApiBean {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        private String guid;
        /**
         * A float with no bounds check, so any value, including a negative one or NaN, is kept as
         * given; it is 0.0 until set.
         */
        private float music_weight;
        private List<ListsEntity> lists;

        public String getGuid() {
            return guid;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }

        public float getMusic_weight() {
            return music_weight;
        }

        public void setMusic_weight(float music_weight) {
            this.music_weight = music_weight;
        }

        /**
         * Returns the list reference itself, which is null until setLists runs.
         */
        public List<ListsEntity> getLists() {
            return lists;
        }

        public void setLists(List<ListsEntity> lists) {
            this.lists = lists;
        }

        public static class ListsEntity {
            /**
             * These fields are protected rather than private, so a subclass or any class in this
             * package can read and write them directly, bypassing the setters.
             */
            protected String track_id;
            protected String track_name;
            protected String track_url;

            public String getTrack_id() {
                return track_id;
            }

            public void setTrack_id(String track_id) {
                this.track_id = track_id;
            }

            public String getTrack_name() {
                return track_name;
            }

            public void setTrack_name(String track_name) {
                this.track_name = track_name;
            }

            public String getTrack_url() {
                return track_url;
            }

            public void setTrack_url(String track_url) {
                this.track_url = track_url;
            }
        }
    }
}
