/*
 * Adapts a HoneyMusicControlFragment to View.OnClickListener: create wraps the given fragment, and
 * every click on a view using this listener is passed, with that view, to the fragment's onClick2.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.view.View;

final class MusicControlClickListener implements View.OnClickListener {

    private final HoneyMusicControlFragment fragment;

    private MusicControlClickListener(HoneyMusicControlFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(HoneyMusicControlFragment fragment) {
        return new MusicControlClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onClick2(view);
    }
}
