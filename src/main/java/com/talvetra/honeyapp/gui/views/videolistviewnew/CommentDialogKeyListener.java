/*
 * Routes key events of the comment dialog to the volume popup. Keys go to
 * VolumePopupWindow.adjustVolume, and when that popup closes, the dialog window's fullscreen flags
 * are set again. Keys are handled only when the host activity is not HoneyHomeActivity or the main
 * tab index is 0. Otherwise false is returned, so the dialog treats them as usual.
 */
package com.talvetra.honeyapp.gui.views.videolistviewnew;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.PopupWindow;

import com.talvetra.framework.utils.ObservableStates.UiState;
import com.talvetra.honeyapp.gui.activities.HoneyHomeActivity;
import com.talvetra.honeyapp.gui.views.progress.VolumePopupWindow;

final class CommentDialogKeyListener implements DialogInterface.OnKeyListener {
    private final CommentDialogFragment fragment;

    private CommentDialogKeyListener(CommentDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnKeyListener create(CommentDialogFragment fragment) {
        return new CommentDialogKeyListener(fragment);
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {

        // Example: on HoneyHomeActivity with main tab index 2, the condition fails and false is
        // returned. When it passes, adjustVolume's return value decides whether the key is
        // consumed.
        if ((!(getFragment().getActivity() instanceof HoneyHomeActivity) || UiState.getInstance().getMainTabIndex() == 0)) {
            if (getFragment().getDialog() != null) {
                return VolumePopupWindow.adjustVolume(keyCode, fragment.getDialog().getWindow(), new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        if (fragment.getDialog() != null) {
                            VolumePopupWindow.setFullscreenFlags(fragment.getDialog().getWindow());
                        }
                    }
                });
            }
        }
        return false;
    }

    private CommentDialogFragment getFragment() {
        return fragment;
    }
}
