/*
 * Enforces a maximum encoded byte length on an editable text by trimming characters from its end
 * after each change. It reports each trimmed character to an optional overflow listener, and it
 * guards against its own edits re-entering the check.
 */
package com.talvetra.honeyapp.foundation.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.talvetra.framework.utils.TaggedLogger;

public class ByteLimitWatcher implements TextWatcher {
    /**
     * Deleting from the Editable inside afterTextChanged fires the watcher again, so this flag is
     * cleared during trimming to stop that nested call from re-running the loop.
     */
    private boolean enabled = true;
    private int maxBytes;
    private TextView textView = null;

    public interface OnOverflowListener
    {
        void onOverflow(TextView tv, CharSequence s, int byteoverflow);
    }

    private OnOverflowListener listener = null;
    private TaggedLogger errorGuard = new TaggedLogger(this);

    public ByteLimitWatcher(int maxBytesLen, TextView view)
    {
        this.maxBytes = maxBytesLen;
        this.textView = view;
    }

    public ByteLimitWatcher setOverflowListener(OnOverflowListener listener)
    {
        this.listener = listener;
        return this;
    }

    public void setMaxBytes(int maxlen)
    {
        this.maxBytes = maxlen;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if(enabled == false) return;
        // A limit of zero or less turns the check off entirely.
        if(maxBytes <= 0) return;
        try {
            enabled = false;
            // Each pass re-encodes the whole text and drops only the last character, so text that
            // is three characters too long takes three passes.
            while(s.toString().getBytes("").length > maxBytes) {
                s.delete(s.length() - 1, s.length());
                if (listener != null) {
                    // The listener runs once per removed character and receives the remaining
                    // character count, not a byte count.
                    listener.onOverflow(textView, s, s.length());
                }
            }
            enabled = true;
        } catch (Exception e) {
            // The flag is restored on failure too, so one encoding error does not disable checking
            // for later edits.
            enabled = true;
            errorGuard.error(e);
        }
    }
}
