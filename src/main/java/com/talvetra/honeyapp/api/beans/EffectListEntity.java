/*
 * Holds a reply whose DataBean lists ListsBean effects, each carrying an id, a string version, a
 * resourceURL, a type, a title and a subtitle.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;
import java.util.List;

public class EffectListEntity extends ApiBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<ListsBean> lists;

        /**
         * Returns the stored list reference, which is null before setLists runs.
         */
        public List<ListsBean> getLists() {
            return lists;
        }

        public void setLists(List<ListsBean> lists) {
            this.lists = lists;
        }

        /**
         * id, version and resourceURL have getters but no setters, so only type, title and
         * subtitle can be assigned from outside; the other three stay null unless the object is
         * populated some other way.
         */
        public static class ListsBean {
            private String id;
            /**
             * A String, so ordering two versions compares characters rather than numbers: "10"
             * comes before "9".
             */
            private String version;
            private String resourceURL;
            private String type;
            private String title;
            private String subtitle;

            public String getId() {
                return id;
            }

            public String getVersion() {
                return version;
            }

            public String getResourceURL() {
                return resourceURL;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getSubtitle() {
                return subtitle;
            }

            public void setSubtitle(String subtitle) {
                this.subtitle = subtitle;
            }
        }
    }
}
