package com.talvetra.honeyapp.gui.views;

import android.view.View;

import com.talvetra.honeyapp.gui.views.edit.fragmentedit.ViewIndexListener;

/**
 * Passes item clicks to EnterEffectFragment.access$8000 and returns its result to the
 * ViewIndexListener caller.
 */
final class EnterEffectItemListener
        implements ViewIndexListener {
    private final EnterEffectFragment fragment;

    private EnterEffectItemListener(EnterEffectFragment paramEnterEffectFragment) {
        this.fragment = paramEnterEffectFragment;
    }

    public static ViewIndexListener create(EnterEffectFragment paramEnterEffectFragment) {
        return new EnterEffectItemListener(paramEnterEffectFragment);
    }

    public boolean onItemClick(View paramView, int paramInt) {
        return EnterEffectFragment.access$8000(this.fragment, paramView, paramInt);
    }
}
