/*
 * Wraps a PoiTypeFragment as a View.OnClickListener; create builds a new wrapper, and each click
 * passes the clicked view to the fragment's lambda$onFinishInflate$0.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.view.View;

final class PoiTypeClickListener implements View.OnClickListener {

    private final PoiTypeFragment fragment;

    private PoiTypeClickListener(PoiTypeFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(PoiTypeFragment fragment) {
        return new PoiTypeClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.lambda$onFinishInflate$0(view);
    }
}
