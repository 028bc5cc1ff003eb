/*
 * Shows one subtitle style choice: a background image from a resource id, with an edit overlay
 * that is visible only while the item is editing. Taps are not handled locally. Each tap posts a
 * PositionTypeEvent through SystemEventPoster carrying the holder's current position and a type: 1
 * for the background and 0 for the edit text.
 */
package com.talvetra.honeyapp.gui.subtitle;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.PositionTypeEvent;
import com.talvetra.honeyapp.gui.fragments.HoneyNewSubtitleFragment;
import com.talvetra.honeyapp.gui.holder.BaseViewHolder;

public class SubtitleViewHolder extends BaseViewHolder<HoneyNewSubtitleFragment.SubtitleStyleItem> {
    ImageView bgImage;
    TextView editText;
    FrameLayout editLayout;
    public SubtitleViewHolder(View itemView) {
        super(itemView);
        bgImage = (ImageView) itemView.findViewById(R.id.item_bg);
        editText = (TextView) itemView.findViewById(R.id.item_edit_view);
        editLayout = (FrameLayout) itemView.findViewById(R.id.item_edit_layout);
        bgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind, so the event
                // reflects where the holder sits now.
                PositionTypeEvent positionTypeEvent = new PositionTypeEvent(getPosition());
                positionTypeEvent.setType(1);
                SystemEventPoster.postEvent(positionTypeEvent);
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 distinguishes an edit-text tap from the background tap, which posts type
                // 1.
                PositionTypeEvent positionTypeEvent = new PositionTypeEvent(getPosition());
                positionTypeEvent.setType(0);
                SystemEventPoster.postEvent(positionTypeEvent);
            }
        });
    }

    @Override
    public void bind(HoneyNewSubtitleFragment.SubtitleStyleItem entity, int position) {
        bgImage.setImageResource(entity.getResourceId());
        if(entity.isEditing()){
            editLayout.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the overlay's space, so the item's size does not
            // change between states.
            editLayout.setVisibility(View.INVISIBLE);
        }
    }
}
