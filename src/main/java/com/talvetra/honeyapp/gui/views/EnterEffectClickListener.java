package com.talvetra.honeyapp.gui.views;

import android.view.View;

/**
 * Forwards each click to EnterEffectFragment.access$6500 with the clicked view.
 */
final class EnterEffectClickListener
        implements View.OnClickListener {
    private final EnterEffectFragment fragment;

    private EnterEffectClickListener(EnterEffectFragment paramEnterEffectFragment) {
        this.fragment = paramEnterEffectFragment;
    }

    public static View.OnClickListener create(EnterEffectFragment paramEnterEffectFragment) {
        return new EnterEffectClickListener(paramEnterEffectFragment);
    }

    public void onClick(View paramView) {
        EnterEffectFragment.access$6500(this.fragment, paramView);
    }
}
