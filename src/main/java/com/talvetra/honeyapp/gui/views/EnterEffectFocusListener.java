/*
 * Routes focus changes to EnterEffectFragment: each instance holds one fragment and passes the
 * view and its new hasFocus flag to the fragment's static access$9400.
 */
package com.talvetra.honeyapp.gui.views;

import android.view.View;

final class EnterEffectFocusListener
        implements View.OnFocusChangeListener {
    private final EnterEffectFragment fragment;

    private EnterEffectFocusListener(EnterEffectFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnFocusChangeListener create(EnterEffectFragment fragment) {
        return new EnterEffectFocusListener(fragment);
    }

    public void onFocusChange(View view, boolean hasFocus) {
        EnterEffectFragment.access$9400(this.fragment, view, hasFocus);
    }
}
