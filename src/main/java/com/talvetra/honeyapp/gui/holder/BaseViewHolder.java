/*
 * Generic RecyclerView holder whose subclasses render one item of type T, given with its adapter
 * position, through bind.
 */
package com.talvetra.honeyapp.gui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T item, int pos);
}
