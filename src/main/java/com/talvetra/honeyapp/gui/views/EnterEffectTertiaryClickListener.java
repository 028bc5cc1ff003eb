package com.talvetra.honeyapp.gui.views;

import android.view.View;

/**
 * Forwards each click to EnterEffectFragment.access$9600, passing the fragment and the clicked
 * view.
 */
final class EnterEffectTertiaryClickListener
        implements View.OnClickListener {
    private final EnterEffectFragment fragment;

    private EnterEffectTertiaryClickListener(EnterEffectFragment paramEnterEffectFragment) {
        this.fragment = paramEnterEffectFragment;
    }

    public static View.OnClickListener create(EnterEffectFragment paramEnterEffectFragment) {
        return new EnterEffectTertiaryClickListener(paramEnterEffectFragment);
    }

    public void onClick(View paramView) {
        EnterEffectFragment.access$9600(this.fragment, paramView);
    }
}
