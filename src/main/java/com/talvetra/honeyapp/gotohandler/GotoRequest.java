/*
 * Carries the arguments of one goto dispatch: the action string, the context used to start
 * screens, an optional callback, origin fields, extra POST parameters and a toast flag. Instances
 * are filled through Builder and read through the getters by GotoDispatcher.
 */
package com.talvetra.honeyapp.gotohandler;

import android.content.Context;

import com.talvetra.honeyapp.callback.GotoCallback;

import java.util.Map;

public class GotoRequest {

    private String action;
    private Context context;
    private GotoCallback callback;
    private String from;
    private String oldFrom;
    private String sourceData;
    private Map<String, String> params;
    /**
     * Stays false when the builder never sets it; the other fields default to null.
     */
    private boolean toast = false;

    public String getAction() {
        return action;
    }


    public Context getContext() {
        return context;
    }

    public GotoCallback getCallback() {
        return callback;
    }

    public String getFrom() {
        return from;
    }

    public String getOldFrom() {
        return oldFrom;
    }

    public String getSourceData() {
        return sourceData;
    }


    public boolean isToast() {
        return toast;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Writes straight into the one GotoRequest created in the constructor. build returns that same
     * object, so setters called after build still change it, and a reused builder keeps handing
     * out the same instance.
     */
    public static class Builder {
        private GotoRequest request;

        public Builder() {
            request = new GotoRequest();
        }

        public Builder setAction(String action) {
            this.request.action = action;
            return this;
        }

        public Builder setContext(Context context) {
            this.request.context = context;
            return this;
        }

        public Builder setCallback(GotoCallback callback) {
            this.request.callback = callback;
            return this;
        }

        public Builder setFrom(String from) {
            this.request.from = from;
            return this;
        }

        public Builder setOldFrom(String oldFrom) {
            this.request.oldFrom = oldFrom;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.request.params = params;
            return this;
        }

        public Builder setToast(boolean toast) {
            this.request.toast = toast;
            return this;
        }

        public Builder setSourceData(String sourceData) {
            this.request.sourceData = sourceData;
            return this;
        }

        public GotoRequest build() {
            return this.request;
        }
    }

}
