/*
 * A third click route into EnterEffectFragment: each instance holds one fragment and hands every
 * onClick, with the clicked view, to the fragment's static access$9600.
 */
package com.talvetra.honeyapp.gui.views;

import android.view.View;

final class EnterEffectTertiaryClickListener
        implements View.OnClickListener {
    private final EnterEffectFragment fragment;

    private EnterEffectTertiaryClickListener(EnterEffectFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(EnterEffectFragment fragment) {
        return new EnterEffectTertiaryClickListener(fragment);
    }

    public void onClick(View view) {
        EnterEffectFragment.access$9600(this.fragment, view);
    }
}
