/*
 * API response bean carrying one batch of comments as CommonCommentBean items, together with
 * remain and total counts.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;

import java.util.List;

public class CommentsFetch extends ApiBean {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {

        /**
         * Null until setLists is called or the field is otherwise filled, and getLists returns the
         * stored reference.
         */
        private List<CommonCommentBean> lists;
        private int remain;
        private int total;
        private int fav_count;

        public List<CommonCommentBean> getLists() {
            return lists;
        }

        public void setLists(List<CommonCommentBean> lists) {
            this.lists = lists;
        }

        public int getRemain() {
            return remain;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

    }
}
