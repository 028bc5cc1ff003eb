/*
 * Dialog built on HalfAlertDialog whose only content is one EditText guarded by a
 * ByteLimitWatcher, with the confirm listener set as its positive action.
 */
package com.talvetra.molive.gui.common.view.dialog;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.foundation.util.ByteLimitWatcher;
import com.talvetra.honeyapp.foundation.util.StringUtils;

public class InputDialog extends HalfAlertDialog {

    public InputDialog(Context context, View.OnClickListener confirmListener) {
        super(context);

        View view = DeviceInfoUtil.getLayoutInflater().inflate(R.layout.dialog_singleedittext, null);
        setContentView(view);

        // The inflated layout's root view is the EditText itself, so this cast throws if that
        // layout ever wraps it in another view.
        editText = (EditText) view;
        editText.addTextChangedListener(lengthWatcher = new ByteLimitWatcher(-1, editText));
        setNegativeListener((View.OnClickListener) null);
        setPositiveListener(confirmListener);
    }

    /**
     * Forwards the limit to the watcher, which was created with -1 and keeps that value until this
     * is called.
     */
    public void setMaxLength(int maxLength) {
        lengthWatcher.setMaxBytes(maxLength);
    }

    EditText         editText      = null;
    ByteLimitWatcher lengthWatcher = null;

    public Editable getText() {
        return editText.getText();
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setText(CharSequence text) {
        // Empty text is ignored and the current content stays; otherwise the cursor moves to the
        // end of the new text.
        if (!StringUtils.isEmpty(text)) {
            editText.setText(text);
            editText.setSelection(text.length());
        }
    }

}
