/*
 * Turns view clicks into calls on one ArRecycler.ItemHolder: create wraps the holder, and every
 * onClick hands the clicked view to the holder's handleItemClick.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.view.View;

final class ArItemClickForwarder implements View.OnClickListener {

    private final ArRecycler.ItemHolder holder;

    private ArItemClickForwarder(ArRecycler.ItemHolder holder) {
        this.holder = holder;
    }

    public static View.OnClickListener create(ArRecycler.ItemHolder holder) {

        return new ArItemClickForwarder(holder);
    }

    @Override
    public void onClick(View view) {

        holder.handleItemClick(view);
    }
}
