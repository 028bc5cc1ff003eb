package com.talvetra.honeyapp.mvp;

/**
 * A presenter's view that needs no lifecycle owner.
 */
public interface BaseView2 {
}
