/*
 * Another click route into EnterEffectFragment: each instance holds one fragment and hands every
 * onClick, with the clicked view, to the fragment's static access$7600.
 */
package com.talvetra.honeyapp.gui.views;

import android.view.View;

final class EnterEffectSecondaryClickListener
        implements View.OnClickListener {
    private final EnterEffectFragment fragment;

    private EnterEffectSecondaryClickListener(EnterEffectFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(EnterEffectFragment fragment) {
        return new EnterEffectSecondaryClickListener(fragment);
    }

    public void onClick(View view) {
        EnterEffectFragment.access$7600(this.fragment, view);
    }
}
