/*
 * Response bean whose nested DataEntity holds an int remain and a list of ListsEntity rows, each
 * with hid, name, avatar and intro strings. Its row type is declared here, apart from the similar
 * rows of UserRelationBlocks and UserSearchIndex.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;
import java.util.List;

public class UserRelationRelation extends ApiBean {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        /**
         * A primitive int, so an unset value reads 0.
         */
        private int remain;
        /**
         * Null until set, so check it before iterating.
         */
        private List<ListsEntity> lists;

        public int getRemain() {
            return remain;
        }

        public void setRemain(int remain) {
            this.remain = remain;
        }

        public List<ListsEntity> getLists() {
            return lists;
        }

        public void setLists(List<ListsEntity> lists) {
            this.lists = lists;
        }

        /**
         * Lacks the is_follow flag that UserSearchIndex's rows carry and adds intro over
         * UserRelationBlocks' rows, so these three row types cannot stand in for one another.
         */
        public static class ListsEntity {
            private String hid;
            private String name;
            private String avatar;
            private String intro;

            public String getHid() {
                return hid;
            }

            public void setHid(String hid) {
                this.hid = hid;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public String getIntro() {
                return intro;
            }

            public void setIntro(String intro) {
                this.intro = intro;
            }
        }
    }
}
