/*
 * Extends ApiBean with one data field whose DataEntity holds a single name string, set and read
 * only through plain accessors.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;

public class AccountBindBindPhone extends ApiBean {
    /**
     * Object field, so it is null until setData is called.
     */
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
