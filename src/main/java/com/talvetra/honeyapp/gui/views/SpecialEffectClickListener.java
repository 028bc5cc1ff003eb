/*
 * Routes clicks to SpecialEffectFragment: each instance holds one fragment and calls its
 * onItemClick directly with the clicked view, so that method must be reachable from this package.
 */
package com.talvetra.honeyapp.gui.views;

import android.view.View;

final class SpecialEffectClickListener
        implements View.OnClickListener {
    private final SpecialEffectFragment fragment;

    private SpecialEffectClickListener(SpecialEffectFragment specialEffectFragment) {
        this.fragment = specialEffectFragment;
    }

    public static View.OnClickListener create(SpecialEffectFragment specialEffectFragment) {
        return new SpecialEffectClickListener(specialEffectFragment);
    }

    public void onClick(View view) {
        fragment.onItemClick(view);
    }
}
