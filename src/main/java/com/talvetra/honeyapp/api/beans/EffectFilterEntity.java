/*
 * Models a reply whose DataBean names a defaultX string and lists FiltersBean entries, each with
 * an id, a resourceURL and an int version.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;
import java.util.List;

public class EffectFilterEntity extends ApiBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * A plain string; the class does not check that it matches any id in filters.
         */
        private String defaultX;
        private List<FiltersBean> filters;

        public String getDefaultX() {
            return defaultX;
        }

        public void setDefaultX(String defaultX) {
            this.defaultX = defaultX;
        }

        /**
         * Returns the stored list itself without copying it, or null before setFilters runs.
         */
        public List<FiltersBean> getFilters() {
            return filters;
        }

        public void setFilters(List<FiltersBean> filters) {
            this.filters = filters;
        }

        public static class FiltersBean {
            private String id;
            private String resourceURL;
            /**
             * An int that defaults to 0, so an entry never given a version cannot be told apart
             * from one at version 0.
             */
            private int version;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getResourceURL() {
                return resourceURL;
            }

            public void setResourceURL(String resourceURL) {
                this.resourceURL = resourceURL;
            }

            public int getVersion() {
                return version;
            }

            public void setVersion(int version) {
                this.version = version;
            }
        }
    }
}
