/*
 * Binds one AnimationDrawable to a popup dismissal. When the popup closes, that drawable goes back
 * to its TipsPopup owner's stopAnimation, so each listener stops only the drawable captured by
 * create.
 */
package com.talvetra.molive.gui.common.view.dialog;

import android.graphics.drawable.AnimationDrawable;
import android.widget.PopupWindow;

final class AnimationDismissListener implements PopupWindow.OnDismissListener {
    private final TipsPopup owner;
    private final AnimationDrawable drawable;

    private AnimationDismissListener(TipsPopup owner, AnimationDrawable drawable) {
        this.owner = owner;
        this.drawable = drawable;
    }

    public static PopupWindow.OnDismissListener create(TipsPopup owner, AnimationDrawable drawable) {
        return new AnimationDismissListener(owner, drawable);
    }

    @Override
    public void onDismiss() {
        owner.stopAnimation(drawable);
    }
}
