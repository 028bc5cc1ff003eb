/*
 * Adapts a HoneySingleVideoActivity$3 owner to a dialog OnCancelListener. Each cancel passes the
 * owner and the cancelled DialogInterface to HoneySingleVideoActivity$3.access$6500.
 */
package com.talvetra.honeyapp.gui.activities;

import android.content.DialogInterface;

final class SingleVideoCancelListener implements DialogInterface.OnCancelListener {
    private final HoneySingleVideoActivity$3 owner;

    private SingleVideoCancelListener(HoneySingleVideoActivity$3 owner) {
        this.owner = owner;
    }

    public static DialogInterface.OnCancelListener create(HoneySingleVideoActivity$3 owner) {
        return new SingleVideoCancelListener(owner);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        HoneySingleVideoActivity$3.access$6500(this.owner, dialogInterface);
    }
}
