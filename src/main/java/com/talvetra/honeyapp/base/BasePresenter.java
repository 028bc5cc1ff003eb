package com.talvetra.honeyapp.base;

/**
 * The same presenter base as {@link com.talvetra.honeyapp.mvp.BasePresenter}, under the name its callers import.
 */
public abstract class BasePresenter<V> extends com.talvetra.honeyapp.mvp.BasePresenter<V> {
}
