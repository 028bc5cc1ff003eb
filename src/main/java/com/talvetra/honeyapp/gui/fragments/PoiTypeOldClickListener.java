/*
 * Wraps a PoiTypeFragmentOld as a View.OnClickListener; create builds a new wrapper, and each
 * click passes the clicked view to that fragment's lambda$onFinishInflate$0.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.view.View;

final class PoiTypeOldClickListener implements View.OnClickListener {

    private final PoiTypeFragmentOld fragment;

    private PoiTypeOldClickListener(PoiTypeFragmentOld fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(PoiTypeFragmentOld fragment) {
        return new PoiTypeOldClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.lambda$onFinishInflate$0(view);
    }
}
