package com.talvetra.honeyapp.base;

/**
 * The same view contract as {@link com.talvetra.honeyapp.mvp.BaseView}, under the name its callers import.
 */
public interface BaseView extends com.talvetra.honeyapp.mvp.BaseView {
}
