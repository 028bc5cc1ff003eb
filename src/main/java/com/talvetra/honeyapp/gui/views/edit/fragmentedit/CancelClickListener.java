/*
 * Click listener, built through its static factory, that forwards each click to the owning
 * ChoiceView's confirmEdit, which commits the edit draft without hiding the panel.
 */
package com.talvetra.honeyapp.gui.views.edit.fragmentedit;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

    private final ChoiceView owner;

    private CancelClickListener(ChoiceView owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(ChoiceView owner) {
        return new CancelClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        owner.confirmEdit();
    }
}
