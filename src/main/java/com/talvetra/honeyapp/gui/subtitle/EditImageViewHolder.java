/*
 * Shows a video clip in an edit strip by passing the clip's video path to the image view's
 * setImageUrl on every bind.
 */
package com.talvetra.honeyapp.gui.subtitle;

import android.view.View;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.holder.BaseViewHolder;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.molive.gui.common.view.MoliveImageView;

public class EditImageViewHolder extends BaseViewHolder<VideoClip> {
    MoliveImageView image;
    public EditImageViewHolder(View itemView) {
        super(itemView);
        image = (MoliveImageView) itemView.findViewById(R.id.item_img);
    }

    @Override
    public void bind(VideoClip entity, int position) {
        image.setImageUrl(entity.getVideoPath());
    }
}
