/*
 * Handles the delete dialog's confirm click: it reports the owner's current clip as deleted to the
 * action listener, if one is set, then recomputes the delete button state from the draft's block
 * count.
 */
package com.talvetra.honeyapp.gui.views.edit.fragmentedit;

import android.view.View;

final class DeleteConfirmListener implements View.OnClickListener {

    private final ChoiceView owner;

    private DeleteConfirmListener(ChoiceView owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(ChoiceView owner) {
        return new DeleteConfirmListener(owner);
    }

    @Override
    public void onClick(View v) {
        if (owner.choiceActionListener != null) {
            owner.choiceActionListener.onModelDeleted(owner.model);
        }
        owner.refreshDeleteButton();
    }
}
