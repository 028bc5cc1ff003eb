/*
 * Has the same no-op hooks as ApiCallback plus onProgress, but offers no accessors for its
 * response field; subclasses override only the hooks they need.
 */
package com.talvetra.honeyapp.api.request;

public abstract class SimpleApiCallback<T extends ApiBean> {

    protected ApiResponse<T> response;

    public void onStart() {

    }

    public void onFinish() {

    }

    public void onSuccess(T bean) {

    }
    public void onProgress(float percent) {

    }
    public void onError(int errorCode, String errorMessage) {

    }

}
