/*
 * Callback reporting a click on an item view together with its position.
 */
package com.talvetra.honeyapp.gui.edit;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
