/*
 * Binds a voice subtitle item to an editable row: the edit text shows the subtitle content, and a
 * label shows its start time. A watcher reports every text change through onItemAction with the
 * holder's getPosition(). Because bind and applyFontType both set the text, a bind also fires that
 * report. VoiceItem is the row model, pairing the subtitle with an index, a position and a font
 * type.
 */
package com.talvetra.honeyapp.gui.text.holder;

import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.invite.list.ItemListener;
import com.talvetra.honeyapp.gui.holder.BaseViewHolder;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.honeyapp.kit.TextStyler;
import com.talvetra.molive.gui.common.adapter.SimpleTextWatcher;
import com.talvetra.molive.gui.common.view.edittext.NoEmojiEditText;

public class VoiceTextHolder extends BaseViewHolder<VoiceTextHolder.VoiceItem> {
    NoEmojiEditText editText;
    TextView timeView;
    int position;


    ItemListener listener;
    /**
     * Sends the full current text on every edit, so the listener always receives the whole string,
     * not a change.
     */
    SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            if (listener != null) {
                listener.onItemAction(getPosition(), s.toString());
            }
        }
    };

    public VoiceTextHolder(View itemView, ItemListener listener) {
        super(itemView);
        editText = (NoEmojiEditText) itemView.findViewById(R.id.item_eev);
        timeView = (TextView) itemView.findViewById(R.id.item_time_market);
        this.listener = listener;
        editText.addTextChangedListener(textWatcher);
    }

    @Override
    public void bind(VoiceItem entity, int position) {
        editText.setText(entity.getVoiceText().getContent());
        // Start time is divided by 100 and then by 10.0f, so 12300 shows as 12.3 followed by two
        // apostrophes.
        timeView.setText(entity.getVoiceText().getStartTime() / 100 / 10.0f + "''");
        // Styling happens after setText, because applyFontType rebuilds from the text already in
        // the field.
        TextStyler.applyFontStyle(editText, entity.getFontType());
        applyFontType(entity.getFontType());
    }

    // Font type 1 draws a black background behind the text.
    private void applyFontType(int fontType) {
        // The text is rebuilt from its plain string, so earlier spans are dropped; type 1 adds a
        // black background over its full length.
        String ft = editText.getText().toString();
        if (fontType == 1) {
            SpannableStringBuilder style = new SpannableStringBuilder(ft);
            style.setSpan(new BackgroundColorSpan(Color.BLACK), 0, ft.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            editText.setText(style);
        } else {
            editText.setText(ft);
        }
    }

    /**
     * Row model for this holder; bind reads its subtitle and font type.
     */
    public static class VoiceItem {
        private VideoClip.VoiceSubtitle.VoiceItem voiceText;
        private int index;
        private int position;
        private int fontType;

        public VideoClip.VoiceSubtitle.VoiceItem getVoiceText() {
            return voiceText;
        }

        public void setVoiceText(VideoClip.VoiceSubtitle.VoiceItem voiceText) {
            this.voiceText = voiceText;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setFontType(int fontType) {
            this.fontType = fontType;
        }

        public int getFontType() {
            return fontType;
        }
    }
}
