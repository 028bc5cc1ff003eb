/*
 * Binds a LabelInfo to a list row that shows a background image loaded from a local file, the
 * label's text and a button that cycles the font style. bind stores the position and font type,
 * which the click handlers then read; the font button ignores taps until bind has set a position.
 * The font button restyles the text in place and reports the new type through onItemAction. A row
 * tap passes the content view to onItemClick, with the current font type attached as its tag.
 */
package com.talvetra.honeyapp.gui.text.holder;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.invite.list.ItemListener;
import com.talvetra.honeyapp.gui.holder.BaseViewHolder;
import com.talvetra.honeyapp.gui.views.edit.model.LabelInfo;
import com.talvetra.honeyapp.kit.TextStyler;

import java.io.File;

public class TextFragmentHolder extends BaseViewHolder<LabelInfo> {
    ImageView backgroundView;
    public TextView contentView;
    ImageView fontTypeView;

    /**
     * Current font style, one of 0, 1 or 2; bind takes it from the entity and the font button
     * cycles it.
     */
    int fontType = 0;
    ItemListener itemListener;
    /**
     * Row position, -1 until the first bind.
     */
    int position = -1;

    public TextFragmentHolder(View itemView, ItemListener itemListener) {
        super(itemView);
        this.itemListener = itemListener;
        backgroundView = (ImageView) itemView.findViewById(R.id.text_frag_bg);
        contentView = (TextView) itemView.findViewById(R.id.text_frag_content);
        fontTypeView = (ImageView) itemView.findViewById(R.id.text_frag_font_type);

        // Cycles through the three font types.
        fontTypeView.setOnClickListener(v -> {
            if (position >= 0) {
                // Advances the style and wraps after 2, so 0 goes to 1, 1 to 2 and 2 back to 0.
                fontType = (fontType + 1) % 3;
                TextStyler.applyFontStyle(contentView, fontType);
                applyFontType(fontType);
                if (itemListener != null) {
                    itemListener.onItemAction(position, String.valueOf(fontType));
                }
            }
        });

        itemView.setOnClickListener(v -> {
            if (itemListener != null) {
                // The tag carries the font type so the listener can read it from the view it
                // receives.
                contentView.setTag(fontType);
                itemListener.onItemClick(contentView, position);
            }
        });
    }


    @Override
    public void bind(LabelInfo entity, int position) {
        this.position = position;
        fontType = entity.getFontType();
        // The background view's tag holds the last loaded file path, with a missing tag treated as
        // empty, so a rebind with the same file skips reloading.
        String tag = backgroundView.getTag() == null ? "" : backgroundView.getTag().toString();
        if (!tag.equals(entity.getUrl())) {

            // Loads the image at a quarter of the screen size, with a 0.3 thumbnail first and a
            // black placeholder.
            Glide.with(itemView.getContext())
                    .load(DeviceInfoUtil.getFileUri(new File(entity.getUrl())))
                    .centerCrop()
                    .override(DeviceInfoUtil.getScreenWidth() / 4, DeviceInfoUtil.getScreenHeight() / 4)
                    .thumbnail(0.3f)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .dontAnimate()
                    .placeholder(DeviceInfoUtil.getDrawableRes(R.drawable.background_black))
                    .into(backgroundView);
            backgroundView.setTag(entity.getUrl());
        }
        contentView.setText(entity.getText());
        TextStyler.applyFontStyle(contentView, fontType);
        applyFontType(fontType);
        // The font button is hidden when the label has no text.
        fontTypeView.setVisibility(TextUtils.isEmpty(contentView.getText()) ? View.GONE : View.VISIBLE);
    }

    // Font type 1 draws a black background behind the text.
    private void applyFontType(int fontType) {
        // The text is rebuilt from its plain string, so any earlier spans are dropped; type 1 then
        // adds a black background across the whole length.
        String ft = contentView.getText().toString();
        if (fontType == 1) {
            SpannableStringBuilder style = new SpannableStringBuilder(ft);
            style.setSpan(new BackgroundColorSpan(Color.BLACK), 0, ft.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            contentView.setText(style);
        } else {
            contentView.setText(ft);
        }
    }
}
