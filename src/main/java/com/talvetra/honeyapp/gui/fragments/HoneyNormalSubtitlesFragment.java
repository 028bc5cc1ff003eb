/*
 * Hosts one subtitle text box for the whole video and tracks which of three font types is applied
 * to it. loadCache fills the box and the font type from a saved SubtitleState, cycleFontType steps
 * through the types, and showContent returns the current type and text as a pair. The last two
 * methods show or hide the soft keyboard for the box.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.graphics.Color;
import android.support.v4.util.Pair;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.View;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldFragment;
import com.talvetra.honeyapp.kit.TextStyler;
import com.talvetra.molive.gui.common.view.edittext.NoEmojiEditText;

public class HoneyNormalSubtitlesFragment extends BaseHoneyLifeHoldFragment {
    /**
     * Font types run from 0 to fontTypeCount - 1, and cycleFontType wraps around at this count.
     */
    private int fontTypeCount = 3;
    private int fontType;
    private NoEmojiEditText editText;

    @Override
    protected int getLayoutId() {
        return R.layout.honey_normal_subtitles_fragment_layout;
    }

    @Override
    protected void setupViews(View contentView) {
        editText = (NoEmojiEditText) contentView.findViewById(R.id.voice_eet);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void doLoadMore() {

    }

    /**
     * A null cache is replaced by a fresh SubtitleState, so its default normal data is used. The
     * cursor goes to the end of the restored text, and then both the TextStyler style and the
     * local background span are applied for the stored type.
     */
    public void loadCache(HoneySubtitlesFragment.SubtitleState cache) {

        if (cache == null) {
            cache = new HoneySubtitlesFragment.SubtitleState();
        }

        Pair<Integer, String> content = cache.getNormalData();
        editText.setText(content.second);
        editText.setSelection(TextUtils.isEmpty(content.second) ? 0 : content.second.length());
        fontType = content.first;
        TextStyler.applyFontStyle(editText, fontType);
        applyFontStyle(fontType);
    }

    public void cycleFontType() {
        // The type is incremented first and then wrapped, so it goes 0 → 1 → 2 → 0.
        fontType = (++fontType % fontTypeCount);
        TextStyler.applyFontStyle(editText, fontType);
        applyFontStyle(fontType);
    }

    // Font type 1 draws the text on a black background.
    private void applyFontStyle(int fonttype) {
        String content = editText.getText().toString();
        // setText moves the cursor, so the selection end is saved here and put back after the text
        // is rebuilt; the span covers the whole text, from 0 to its length.
        int selection = editText.getSelectionEnd();
        if (fonttype == 1) {
            SpannableStringBuilder style = new SpannableStringBuilder(content);
            style.setSpan(new BackgroundColorSpan(Color.BLACK), 0, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            editText.setText(style);
        } else {
            editText.setText(content);
        }
        editText.setSelection(selection);
    }

    /**
     * Returns the font type first and the plain text second, the same order loadCache reads from
     * SubtitleState.
     */
    public Pair<Integer, String> showContent() {
        return new Pair<>(fontType, editText.getText().toString());
    }


    public void onMessagesLoaded() {
        DeviceInfoUtil.showSoftInputForced(DeviceInfoUtil.getAppContext(), editText);
    }


    public void dismissFragment() {
        DeviceInfoUtil.hideKeyboardOfFragment(this);
    }
}
