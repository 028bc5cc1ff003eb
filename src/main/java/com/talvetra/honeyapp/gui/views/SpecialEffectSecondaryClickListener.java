/*
 * Routes clicks to SpecialEffectFragment's onItemSecondClick: each instance holds one fragment and
 * calls that method directly with the clicked view on every click.
 */
package com.talvetra.honeyapp.gui.views;

import android.view.View;

final class SpecialEffectSecondaryClickListener
        implements View.OnClickListener {
    private final SpecialEffectFragment fragment;

    private SpecialEffectSecondaryClickListener(SpecialEffectFragment specialEffectFragment) {
        this.fragment = specialEffectFragment;
    }

    public static View.OnClickListener create(SpecialEffectFragment specialEffectFragment) {
        return new SpecialEffectSecondaryClickListener(specialEffectFragment);
    }

    public void onClick(View view) {
        fragment.onItemSecondClick(view);
    }
}
