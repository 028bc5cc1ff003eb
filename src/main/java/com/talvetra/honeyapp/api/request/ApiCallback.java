/*
 * Base callback for an API request whose hooks all default to no-ops, so a subclass overrides only
 * the ones it needs; it also holds the response.
 */
package com.talvetra.honeyapp.api.request;

public abstract class ApiCallback<T extends ApiBean> {

    protected ApiResponse<T> response;

    public void onStart() {

    }

    public void onFinish() {

    }

    public void onSuccess(T bean) {

    }

    public void onError(int errorCode, String errorMessage) {

    }

    public void setResponse(ApiResponse requestResponse) {
        this.response = requestResponse;
    }

    public ApiResponse<T> getResponse() {
        return response;
    }
}
