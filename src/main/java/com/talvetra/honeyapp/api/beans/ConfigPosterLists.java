/*
 * Carries a reply whose DataBean holds a poi string and a list of ListsBean items, each with an
 * id, a type, an int version and a resourceURL.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;
import java.util.List;

public class ConfigPosterLists extends ApiBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String poi;
        /**
         * getLists hands back the stored list without copying it; the list is null until setLists
         * runs.
         */
        private List<ListsBean> lists;

        public String getPoi() {
            return poi;
        }

        public void setPoi(String poi) {
            this.poi = poi;
        }

        public List<ListsBean> getLists() {
            return lists;
        }

        public void setLists(List<ListsBean> lists) {
            this.lists = lists;
        }

        public static class ListsBean {
            private String id;
            private String type;
            /**
             * An int that defaults to 0, so comparing two versions is numeric rather than by
             * characters.
             */
            private int version;
            private String resourceURL;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public int getVersion() {
                return version;
            }

            public void setVersion(int version) {
                this.version = version;
            }

            /**
             * This field has a getter but no setter, so code outside the class cannot assign it;
             * its value comes only from however the object is populated, and otherwise it stays
             * null.
             */
            public String getResourceURL() {
                return resourceURL;
            }
        }
    }
}
