package com.talvetra.honeyapp.gui.views;

import android.view.View;

/**
 * Forwards focus changes to EnterEffectFragment.access$9400 with the view and its new focus state.
 */
final class EnterEffectFocusListener
        implements View.OnFocusChangeListener {
    private final EnterEffectFragment fragment;

    private EnterEffectFocusListener(EnterEffectFragment paramEnterEffectFragment) {
        this.fragment = paramEnterEffectFragment;
    }

    public static View.OnFocusChangeListener create(EnterEffectFragment paramEnterEffectFragment) {
        return new EnterEffectFocusListener(paramEnterEffectFragment);
    }

    public void onFocusChange(View paramView, boolean paramBoolean) {
        EnterEffectFragment.access$9400(this.fragment, paramView, paramBoolean);
    }
}
