/*
 * Click callback that receives the view and its position and returns a boolean.
 */
package com.talvetra.honeyapp.gui.views.edit.fragmentedit;

import android.view.View;

public interface ViewIndexListener {
    boolean onItemClick(View v, int position);
}
