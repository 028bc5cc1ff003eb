/*
 * Routes clicks to EnterEffectFragment: each instance holds one fragment and hands every onClick,
 * with the clicked view, to the fragment's static access$6500.
 */
package com.talvetra.honeyapp.gui.views;

import android.view.View;

final class EnterEffectClickListener
        implements View.OnClickListener {
    private final EnterEffectFragment fragment;

    private EnterEffectClickListener(EnterEffectFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(EnterEffectFragment fragment) {
        return new EnterEffectClickListener(fragment);
    }

    public void onClick(View view) {
        EnterEffectFragment.access$6500(this.fragment, view);
    }
}
