/*
 * Each constructor appends one input filter to those already on the box, so emoji-range characters
 * are removed from every edit while the existing filters still apply. The filter returns null when
 * nothing is removed, which keeps the typed text as it is.
 */
package com.talvetra.molive.gui.common.view.edittext;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

/**
 * CachedEditText that drops emoji (characters outside the basic plane and pictograph symbols) from what is typed.
 */
public class NoEmojiEditText extends CachedEditText {

    public NoEmojiEditText(Context context) {
        super(context);
        addEmojiFilter();
    }

    public NoEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addEmojiFilter();
    }

    public NoEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addEmojiFilter();
    }

    private void addEmojiFilter() {
        // Copying the old array keeps filters set earlier, such as one from XML, instead of
        // replacing them.
        InputFilter[] old = getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (isEmoji(c)) {
                        if (kept == null) {
                            // On the first dropped character the builder starts with everything
                            // before it: for "ab☀c" it starts as "ab", then c is appended, giving
                            // "abc".
                            kept = new StringBuilder(source.subSequence(start, i));
                        }
                    } else if (kept != null) {
                        kept.append(c);
                    }
                }
                // Null tells the framework to accept the source unchanged.
                return kept;
            }
        };
        setFilters(filters);
    }

    static boolean isEmoji(char c) {
        // Both halves of a surrogate pair match, so any character outside the basic plane is
        // dropped whole.
        return Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F || c == 0x20E3;
    }
}
