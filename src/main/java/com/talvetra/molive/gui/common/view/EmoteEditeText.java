package com.talvetra.molive.gui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Edit box for text that may carry emote spans (comments, nick, intro, search).
 */
public class EmoteEditeText extends EditText {

    public EmoteEditeText(Context context) {
        super(context);
    }

    public EmoteEditeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmoteEditeText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
