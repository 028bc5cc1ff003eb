package com.talvetra.honeyapp.base;

/**
 * The same view contract as {@link com.talvetra.honeyapp.mvp.BaseView2}, under the name its callers import.
 */
public interface BaseView2 extends com.talvetra.honeyapp.mvp.BaseView2 {
}
