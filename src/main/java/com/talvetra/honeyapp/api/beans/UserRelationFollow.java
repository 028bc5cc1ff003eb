/*
 * Response bean whose payload pairs an int remain with rows of UserSearchIndex's ListsEntity type,
 * so each row also carries intro and an is_follow flag.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;
import java.util.List;

public class UserRelationFollow extends ApiBean {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        private int remain;
        /**
         * Typed by UserSearchIndex's nested class, so edits there change these rows too; the list
         * is null when unset.
         */
        private List<UserSearchIndex.DataEntity.ListsEntity> lists;

        public int getRemain() {
            return remain;
        }

        public void setRemain(int remain) {
            this.remain = remain;
        }

        public List<UserSearchIndex.DataEntity.ListsEntity> getLists() {
            return lists;
        }

        public void setLists(List<UserSearchIndex.DataEntity.ListsEntity> lists) {
            this.lists = lists;
        }
    }
}
