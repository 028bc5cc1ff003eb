/*
 * Callback that list holders use to report item clicks and item actions.
 */
package com.talvetra.honeyapp.gui.invite.list;

import android.view.View;

public interface ItemListener {

    void onItemClick(View v, int position);

    void onItemAction(int action, String photo);
}
