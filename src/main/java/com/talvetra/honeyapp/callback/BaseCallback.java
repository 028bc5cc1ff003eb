/*
 * Reports an outcome: the response text on success, or an exception on failure.
 */
package com.talvetra.honeyapp.callback;

public interface BaseCallback {
    void onSuccess(String data);
    void onFailure(Exception e);
}
