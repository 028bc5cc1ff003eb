/*
 * Represents a reply whose DataEntity holds a list of ListEntity styles, each with an id, type,
 * title, subtitle, a string version and a resourceURL.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;
import java.util.List;

public class EffectClipStyle extends ApiBean {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        /**
         * getList returns the stored list reference, which is null until setList runs, so callers
         * must check it before iterating.
         */
        private List<ListEntity> list;

        public List<ListEntity> getList() {
            return list;
        }

        public void setList(List<ListEntity> list) {
            this.list = list;
        }

        public static class ListEntity {
            private String id;
            private String type;
            private String title;
            private String subtitle;
            /**
             * Here version is a String, unlike the int version in ConfigPosterLists and
             * EffectFilterEntity. Comparing two values therefore orders them by characters, so
             * "10" sorts before "9".
             */
            private String version;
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

            public String getVersion() {
                return version;
            }

            public void setVersion(String version) {
                this.version = version;
            }

            /**
             * resourceURL has only a getter, so nothing outside the class can assign it; it stays
             * null unless the object is populated some other way.
             */
            public String getResourceURL() {
                return resourceURL;
            }
        }
    }
}
