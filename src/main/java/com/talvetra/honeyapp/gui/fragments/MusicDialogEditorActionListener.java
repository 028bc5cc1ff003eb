/*
 * Editor action listener for MusicDialogFragment. It passes the fragment, the TextView, the action
 * id and the key event on to the static access$10000.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.view.KeyEvent;
import android.widget.TextView;

final class MusicDialogEditorActionListener implements TextView.OnEditorActionListener {

    private final MusicDialogFragment fragment;

    /**
     * Private, so create is the only way to get one, and each call to create returns a new
     * listener.
     */
    private MusicDialogEditorActionListener(MusicDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Create OnEditorActionListener for editor.
     *
     * @param fragment the target fragment
     * @return OnEditorActionListener for editor.
     */
    public static TextView.OnEditorActionListener create(MusicDialogFragment fragment) {
        return new MusicDialogEditorActionListener(fragment);
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        // The boolean from access$10000 is returned to TextView, where true means the action was
        // handled. The keyEvent is passed on unchanged and may be null when the action did not
        // come from a key press.
        return MusicDialogFragment.access$10000(
                fragment,
                view,
                actionId,
                keyEvent
        );
    }
}
