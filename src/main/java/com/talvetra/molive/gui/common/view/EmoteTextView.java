package com.talvetra.molive.gui.common.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text goes through {@link #convertToEmoteText(CharSequence)} before it is measured or shown.
 */
public class EmoteTextView extends TextView {

    public EmoteTextView(Context context) {
        super(context);
    }

    public EmoteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmoteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The text as spannable, keeping any image spans it already carries; null gives an empty text.
     */
    public CharSequence convertToEmoteText(CharSequence text) {
        return new SpannableStringBuilder(text == null ? "" : text);
    }
}
