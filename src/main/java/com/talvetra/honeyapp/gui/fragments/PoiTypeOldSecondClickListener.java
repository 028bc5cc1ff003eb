/*
 * Wraps a PoiTypeFragmentOld as a View.OnClickListener; create builds a new wrapper, and each
 * click passes the clicked view to that fragment's lambda$initSecondTabView$2.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.view.View;

final class PoiTypeOldSecondClickListener implements View.OnClickListener {

    private final PoiTypeFragmentOld fragment;

    private PoiTypeOldSecondClickListener(PoiTypeFragmentOld fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(PoiTypeFragmentOld fragment) {
        return new PoiTypeOldSecondClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.lambda$initSecondTabView$2(view);
    }
}
