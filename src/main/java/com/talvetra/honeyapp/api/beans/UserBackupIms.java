/*
 * Response bean whose payload is a list of host and port pairs, each one a nested DataEntity,
 * rather than a single object.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;
import java.util.List;

/**
 * The IM server addresses to fall back on.
 */
public class UserBackupIms extends ApiBean {
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public static class DataEntity {
        private String host;
        /**
         * A primitive int that is not validated here, so it reads 0 when the value was never set.
         */
        private int port;

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }
    }
}
