package com.talvetra.honeyapp.gui.views;

import android.view.View;

/**
 * Forwards each click to EnterEffectFragment.access$7600, passing the fragment and the clicked
 * view.
 */
final class EnterEffectSecondaryClickListener
        implements View.OnClickListener {
    private final EnterEffectFragment fragment;

    private EnterEffectSecondaryClickListener(EnterEffectFragment paramEnterEffectFragment) {
        this.fragment = paramEnterEffectFragment;
    }

    public static View.OnClickListener create(EnterEffectFragment paramEnterEffectFragment) {
        return new EnterEffectSecondaryClickListener(paramEnterEffectFragment);
    }

    public void onClick(View paramView) {
        EnterEffectFragment.access$7600(this.fragment, paramView);
    }
}
