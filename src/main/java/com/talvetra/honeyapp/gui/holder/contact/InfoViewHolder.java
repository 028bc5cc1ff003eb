/*
 * Shows a tip row: bind copies a TxlTipItem's tipText into the info view.
 */
package com.talvetra.honeyapp.gui.holder.contact;

import android.view.View;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.foundation.util.ContactUtil;
import com.talvetra.honeyapp.gui.holder.BaseViewHolder;
import com.talvetra.molive.gui.common.view.EmoteTextView;

public class InfoViewHolder extends BaseViewHolder<ContactItem> {

    EmoteTextView infoView;

    public InfoViewHolder(View itemView) {
        super(itemView);
        infoView = (EmoteTextView) itemView.findViewById(R.id.info);
    }

    @Override
    public void bind(ContactItem item, int pos) {

        // Other item types are ignored, so the view keeps whatever text it showed before.
        if (!(item instanceof ContactUtil.TxlTipItem)) {
            return;
        }

        infoView.setText(((ContactUtil.TxlTipItem) item).tipText);
    }
}
