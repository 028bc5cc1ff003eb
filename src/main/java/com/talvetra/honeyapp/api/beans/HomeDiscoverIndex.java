/*
 * Response bean for a paged discover feed. DataEntity holds index, count, remain, a
 * location_updated int and a list of items, and each ListsEntity wraps a GenerateVideoEntity
 * source. getLists hands out only the items whose source has positive width and height.
 * ListsEntity exposes its source through the IVideoInfoBean interface, reading from it and writing
 * some values back into it.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeDiscoverIndex extends ApiBean {


    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    /**
     * Page metadata plus the raw item list; index, count and remain are plain ints stored as set,
     * with no checks between them.
     */
    public static class DataEntity {

        private int index;
        private int count;
        private int remain;
        private int location_updated;

        public int getLocation_updated() {
            return location_updated;
        }

        public void setLocation_updated(int location_updated) {
            this.location_updated = location_updated;
        }

        private List<ListsEntity> lists;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getRemain() {
            return remain;
        }

        public void setRemain(int remain) {
            this.remain = remain;
        }

        /**
         * Builds a new filtered list on every call, so adding to or removing from the returned
         * list does not change the stored lists. The stored list must be non-null and every item
         * must have a non-null source, or the loop throws.
         */
        public List<ListsEntity> getLists() {
            return filterLists(lists);
        }

        /**
         * Keeps an item only if both dimensions exceed 0: a source of 720 by 1280 stays, while 720
         * by 0 is dropped, and order is preserved.
         */
        private List<ListsEntity> filterLists(List<ListsEntity> lists) {
            List<ListsEntity> newLists = new ArrayList<>();
            for (ListsEntity entity : lists) {
                if (entity.getSource().getWidth() > 0 && entity.getSource().getHeight() > 0) {
                    newLists.add(entity);
                }
            }
            return newLists;
        }

        public void setLists(List<ListsEntity> lists) {
            this.lists = lists;
        }

        /**
         * The IVideoInfoBean getters read through getSource, or through the source field directly,
         * so source must be set before any of them is called.
         */
        public static class ListsEntity implements IVideoInfoBean, Serializable {
            private GenerateVideoEntity source;
            private String logid;
            private int theme;

            public int getTheme() {
                return theme;
            }

            public void setTheme(int theme) {
                this.theme = theme;
            }

            public GenerateVideoEntity getSource() {
                return source;
            }

            public void setSource(GenerateVideoEntity source) {
                this.source = source;
            }

            public String getLogid() {
                return logid;
            }

            public void setLogid(String logid) {
                this.logid = logid;
            }

            /**
             * The id is the source's video id, the same value getIVideo_guid returns.
             */
            @Override
            public Object getId() {
                return getSource().getVideoid();
            }

            @Override
            public int getIHeight() {
                return getSource().getHeight();
            }

            @Override
            public int getIWidth() {
                return getSource().getWidth();
            }

            @Override
            public String getIVideo_guid() {
                return getSource().getVideoid();
            }

            @Override
            public String getIAvatar() {
                return getSource().getAvatar();
            }

            @Override
            public void setIAvatar(String avatar) {

            }

            /**
             * True exactly when the source's recommend_follow is 0; any other value, such as 1,
             * gives false.
             */
            @Override
            public boolean getIisFollow() {
                return source.getRecommend_follow() == 0;
            }

            @Override
            public void setIisFollow(boolean isFollow) {

            }

            @Override
            public int getIRecommend_follow() {
                return getSource().getRecommend_follow();
            }

            @Override
            public int getIIs_open() {
                return 0;
            }

            /**
             * Writes through to the source, as the comment-count, like and favourite setters below
             * also do, so the change is visible to anything else holding the same
             * GenerateVideoEntity.
             */
            @Override
            public void setIIs_open(int is_open) {
                getSource().setIs_open(is_open);
            }

            @Override
            public String getIHid() {
                return getSource().getHid();
            }

            @Override
            public void setIHid(String hid) {

            }

            @Override
            public String getIName() {
                return getSource().getName();
            }

            @Override
            public void setIName(String name) {

            }

            @Override
            public int getIPlay_count() {
                return getSource().getPlay_count();
            }

            @Override
            public void setIPlay_count(int play_count) {

            }

            @Override
            public int getIPub_time() {
                return getSource().getPub_time();
            }

            @Override
            public int getIIs_like() {
                return getSource().getIs_like();
            }

            @Override
            public int getIFav_count() {
                return getSource().getFav_count();
            }

            @Override
            public int getIComment_count() {
                return getSource().getComment_count();
            }

            @Override
            public void setIComment_count(int comment_count) {
                getSource().setComment_count(comment_count);
            }

            @Override
            public void setIIs_like(int is_like) {
                getSource().setIs_like(is_like);
            }

            @Override
            public void setIFav_count(int fav_count) {
                getSource().setFav_count(fav_count);
            }

            /**
             * Both this getter and the setter below work on the source's comment list rather than
             * keeping one in this class.
             */
            @Override
            public List<CommonCommentBean> getICommentList() {
                return getSource().getComment_list();
            }

            @Override
            public void setICommentList(List<CommonCommentBean> comment_list) {
                getSource().setComment_list(comment_list);
            }
        }
    }
}
