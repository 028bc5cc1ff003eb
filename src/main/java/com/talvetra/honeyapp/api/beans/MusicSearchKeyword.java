/*
 * Models a search reply whose DataEntity lists ListsEntity songs, each with id, title, artist,
 * cover and url strings plus two int fields, loaded and selectd. ListsEntity implements
 * ICommonBean, so its items can be handed to code that takes that interface.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;
import java.util.List;

public class MusicSearchKeyword extends ApiBean {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        private List<ListsEntity> lists;

        /**
         * Returns the stored list without copying it; a null list means setLists never ran.
         */
        public List<ListsEntity> getLists() {
            return lists;
        }

        public void setLists(List<ListsEntity> lists) {
            this.lists = lists;
        }

        public static class ListsEntity implements ICommonBean {
            private String id;
            private String title;
            private String artist;
            private String cover;
            private String url;
            /**
             * loaded and selectd are ints, not booleans, and default to 0. Their setters store any
             * int unchanged, so the class accepts values such as 2 or -1 as readily as 0 and 1.
             */
            private int loaded;
            private int selectd;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getArtist() {
                return artist;
            }

            public void setArtist(String artist) {
                this.artist = artist;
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

            public int getLoaded() {
                return loaded;
            }

            public void setLoaded(int loaded) {
                this.loaded = loaded;
            }

            public int getSelectd() {
                return selectd;
            }

            public void setSelectd(int selectd) {
                this.selectd = selectd;
            }
        }
    }
}
