/*
 * Generic single-method callback that hands one result value to its listener.
 */
package com.talvetra.honeyapp.foundation.callback;

public interface ResultCallback<T> {
    void onResult(T result);
}
