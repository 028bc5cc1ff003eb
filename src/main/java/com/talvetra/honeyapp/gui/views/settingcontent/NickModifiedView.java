/*
 * An editor for the user's nickname. It shows the profile name as read-only text, switches to an
 * edit field when the panel is tapped, and switches back on the send action or Enter. A text
 * watcher copies each non-empty edit into the display text and enables the done button only while
 * the text is non-empty and differs from the profile name. Callers handle done through
 * setDoneEvent and read the text with getFinalString; this view does not save it.
 */
package com.talvetra.honeyapp.gui.views.settingcontent;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.gui.common.adapter.SimpleTextWatcher;
import com.talvetra.molive.gui.common.view.EmoteEditeText;
import com.talvetra.molive.gui.common.view.EmoteTextView;

public class NickModifiedView extends LinearLayout {

    protected ImageButton doneButton;
    protected EmoteTextView showText;
    protected EmoteEditeText editText;

    private FrameLayout allLayout;

    public NickModifiedView(Context context) {
        super(context);
        initView(context, null);
    }

    public NickModifiedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public NickModifiedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NickModifiedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    protected void initView(Context context, AttributeSet attributeSet) {
        inflate(context, R.layout.honey_view_nick_modified, this);
        showText = (EmoteTextView) findViewById(R.id.show_tv);
        editText = (EmoteEditeText) findViewById(R.id.edit_tv);
        // The display and the editor both start from the profile name at construction time.
        showText.setText(UserManager.getInstance().getProfile().getName());
        editText.setText(UserManager.getInstance().getProfile().getName());
        allLayout = (FrameLayout) findViewById(R.id.all_layout);
        doneButton = (ImageButton) findViewById(R.id.done_btn);
        // Starts disabled because the editor text matches the stored name.
        doneButton.setEnabled(false);


        allLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showText.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
                // Forces the keyboard up and moves the caret past any existing text; empty text
                // skips setSelection.
                DeviceInfoUtil.showSoftInputForced(getContext(), editText);
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    editText.setSelection(editText.getText().toString().length());
                }
            }
        });

        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Empty text leaves the display showing the last non-empty name and disables done.
                if (!TextUtils.isEmpty(s.toString())) {

                    showText.setText(s.toString());
                    // The profile is read again at each edit, so the comparison uses the current
                    // stored name. Example: with "Ann" stored, "Anna" enables done and "Ann"
                    // disables it.
                    if (s.toString().equals(UserManager.getInstance().getProfile().getName())){
                        doneButton.setEnabled(false);
                    }else{
                        doneButton.setEnabled(true);
                    }

                } else {
                    doneButton.setEnabled(false);
                }

            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // IME actions arrive with a null keyEvent, hence the null check; the Enter key
                // also ends editing.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    showText.setVisibility(View.VISIBLE);
                    editText.setVisibility(View.GONE);
                    handled = true;
                }

                // Returns true only when editing ended here; other actions go to their default
                // handling.
                return handled;
            }
        });
    }

    /**
     * Returns whatever the editor holds, including empty or unchanged text.
     */
    public String getFinalString() {

        return editText.getText().toString();

    }

    /**
     * Replaces any earlier done listener; the button's enabled state still follows the text
     * watcher.
     */
    public void setDoneEvent(OnClickListener listener) {
        this.doneButton.setOnClickListener(listener);
    }
}
