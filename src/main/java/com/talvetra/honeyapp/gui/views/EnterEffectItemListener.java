/*
 * Routes indexed item clicks to EnterEffectFragment by passing the held fragment, the view and its
 * position to access$8000, and gives that method's boolean back to the caller of onItemClick.
 */
package com.talvetra.honeyapp.gui.views;

import android.view.View;

import com.talvetra.honeyapp.gui.views.edit.fragmentedit.ViewIndexListener;

final class EnterEffectItemListener
        implements ViewIndexListener {
    private final EnterEffectFragment fragment;

    private EnterEffectItemListener(EnterEffectFragment fragment) {
        this.fragment = fragment;
    }

    public static ViewIndexListener create(EnterEffectFragment fragment) {
        return new EnterEffectItemListener(fragment);
    }

    public boolean onItemClick(View view, int position) {
        return EnterEffectFragment.access$8000(this.fragment, view, position);
    }
}
