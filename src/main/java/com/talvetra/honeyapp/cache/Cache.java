package com.talvetra.honeyapp.cache;

import android.support.a.ab;

/**
 * A single-slot store. The shown implementations return null from get when nothing can be read.
 */
public interface Cache<T> {

    @ab
    public T get();

    public void put(T data);

    public boolean exists();

    public void remove();

}
