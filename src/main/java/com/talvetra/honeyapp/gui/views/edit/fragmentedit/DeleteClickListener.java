/*
 * Click listener, built through its static factory, that opens the owning ChoiceView's delete
 * confirmation dialog on each click; the dialog is created once and reused.
 */
package com.talvetra.honeyapp.gui.views.edit.fragmentedit;

import android.view.View;

final class DeleteClickListener implements View.OnClickListener {

    private final ChoiceView owner;

    private DeleteClickListener(ChoiceView owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(ChoiceView owner) {
        return new DeleteClickListener(owner);
    }


    @Override
    public void onClick(View v) {
        owner.showDeleteDialog();
    }
}
