/*
 * Click route into EnterEffectFragment that holds no fragment: one shared instance hands only the
 * clicked view to the static access$10000.
 */
package com.talvetra.honeyapp.gui.views;

import android.view.View;

final class EnterEffectStaticClickListener
        implements View.OnClickListener {
    private static final EnterEffectStaticClickListener INSTANCE = new EnterEffectStaticClickListener();

    private EnterEffectStaticClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    public void onClick(View view) {
        EnterEffectFragment.access$10000(view);
    }
}
