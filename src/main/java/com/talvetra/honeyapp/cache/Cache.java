/*
 * Contract for a store that holds one value: read it, replace it, check whether it is present or
 * still valid, and drop it.
 */
package com.talvetra.honeyapp.cache;

import android.support.annotation.Nullable;

public interface Cache<T> {

    @Nullable
    public T get();

    public void put(T data);

    public boolean exists();

    public void remove();

}
