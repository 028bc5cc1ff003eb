/*
 * An EditText subclass that adds no behaviour; its three constructors pass straight to EditText's,
 * so it can be built from code or inflated from layout XML with or without a default style
 * attribute.
 */
package com.talvetra.molive.gui.common.view.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Search box of the music pickers.
 */
public class ClearableEditText extends EditText {

    public ClearableEditText(Context context) {
        super(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
