/*
 * Click listener, built through its static factory, that forwards each click to the owning
 * ChoiceView's cancelEdit, which may dismiss the panel and close the delete dialog.
 */
package com.talvetra.honeyapp.gui.views.edit.fragmentedit;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {

    private final ChoiceView owner;

    private ConfirmClickListener(ChoiceView owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(ChoiceView owner) {
        return new ConfirmClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        owner.cancelEdit();
    }
}
