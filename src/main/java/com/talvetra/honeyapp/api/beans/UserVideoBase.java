/*
 * Response bean whose nested DataEntity holds three ints, index, count and remain, next to a list
 * of GenerateVideoEntity items.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;
import java.util.List;

public class UserVideoBase extends ApiBean {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        /**
         * All three ints are primitive, so each reads 0 when not set.
         */
        private int index;
        private int count;
        private int remain;
        /**
         * Null until set; UserVideoTimeline's blocks hold lists of the same GenerateVideoEntity
         * class, so both beans handle the same item type.
         */
        private List<GenerateVideoEntity> lists;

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

        public List<GenerateVideoEntity> getLists() {
            return lists;
        }

        public void setLists(List<GenerateVideoEntity> lists) {
            this.lists = lists;
        }
    }
}
