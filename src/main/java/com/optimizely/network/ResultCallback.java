/*
 * Callback contract reporting either a typed result or an integer error code.
 */
package com.optimizely.network;

public interface ResultCallback<T> {

    void onResult(T result);

    void onError(int errorCode);
}
