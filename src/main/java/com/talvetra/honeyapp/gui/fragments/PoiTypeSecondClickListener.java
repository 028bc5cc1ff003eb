/*
 * Wraps a PoiTypeFragment as a View.OnClickListener; create builds a new wrapper, and each click
 * passes the clicked view to the fragment's lambda$initSecondTabView$2.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.view.View;

final class PoiTypeSecondClickListener implements View.OnClickListener {

    private final PoiTypeFragment fragment;

    private PoiTypeSecondClickListener(PoiTypeFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(PoiTypeFragment fragment) {
        return new PoiTypeSecondClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.lambda$initSecondTabView$2(view);
    }
}
