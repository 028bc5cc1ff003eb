/*
 * An ApiBean whose payload is a DataBody, and DataBody declares no fields of its own.
 */
package com.talvetra.honeyapp.api.request;

public class DataResponse extends ApiBean {
    private DataBody data;

    public void setData(DataBody data) {
        this.data = data;
    }

    public DataBody getData() {
        return data;
    }
    public static class DataBody{

    }
}
