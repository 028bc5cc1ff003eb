/*
 * Shows a full-screen, transparent dialog anchored at the bottom for editing one piece of subtitle
 * text, with cancel and OK buttons that report back through EditCallback. The caller sets the
 * starting text and font type with setInitialText before the view is created. createView inflates
 * the layout, bindViews fills the text box and styles it through dispatchPause, and dispatchResume
 * then wires the two buttons. The soft keyboard is forced open in a posted task after onResume and
 * is hidden on every dismiss.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.BaseDialogLifeHoldFragment;
import com.talvetra.honeyapp.kit.TextStyler;
import com.talvetra.molive.gui.common.view.edittext.NoEmojiEditText;

public class HoneySubtitleEditFragment extends BaseDialogLifeHoldFragment {
    TextView cancelButton;
    TextView okButton;
    NoEmojiEditText editText;
    View rootView;
    private int fontType;
    private String initialText;
    EditCallback listener;

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only before the dialog is built, so the no-title style and
        // transparent theme are set here in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.HoneyFullDialogFragmentTransparentStyle);
    }

    @Override
    @android.support.annotation.Nullable
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getAttributes().windowAnimations = R.style.HoneyFullDialogAnimationStyle;
        // ADJUST_PAN shifts the window so the focused text box stays visible above the keyboard,
        // instead of resizing the layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        return createView(container);
    }

    private View createView(ViewGroup container) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.honey_subtitle_edit_fragment_layout, container, false);
        bindViews(rootView);
        dispatchResume();
        return rootView;
    }

    private void bindViews(View rootView) {
        cancelButton = (TextView) rootView.findViewById(R.id.cancel_btn);
        okButton = (TextView) rootView.findViewById(R.id.ok_btn);
        editText = (NoEmojiEditText) rootView.findViewById(R.id.voice_eet);
        // With saving disabled, the view does not restore its own earlier text over initialText
        // when the state is restored.
        editText.setSaveEnabled(false);
        editText.setText(initialText);
        // Puts the cursor after the last character, or at 0 when the text is null or empty;
        // TextUtils.isEmpty keeps the length call away from null.
        editText.setSelection(TextUtils.isEmpty(initialText) ? 0 : initialText.length());
        dispatchPause();
    }

    public void dispatchResume() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the box, then dismisses, which also hides the keyboard, and only then
                // notifies the listener; a null listener is skipped.
                editText.setText("");
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read after dismiss, and the listener receives the plain string
                // without the background span.
                dismiss();
                if (listener != null) {
                    String content = editText.getText().toString();
                    listener.onConfirm(content);
                }
            }
        });
    }

    /**
     * Only stores the values. They are read when bindViews runs, so this must be called before the
     * view is created.
     */
    public void setInitialText(int fontType, String text) {
        this.fontType = fontType;
        this.initialText = text;
    }


    public void dispatchPause() {
        TextStyler.applyFontStyle(editText, fontType);
        applyFontStyle(fontType);
    }

    // Font type 1 draws the text on a black background.
    private void applyFontStyle(int fonttype) {
        String content = editText.getText().toString();
        // The cursor end is saved before setText resets it and is restored afterwards. The text
        // length does not change, so the saved index stays in range.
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


    @Override
    public void onResume() {
        super.onResume();
        // Posting runs the keyboard request on a later pass of the text box's message queue, after
        // the current resume work has finished.
        editText.post(new Runnable() {
            @Override
            public void run() {
                collectLifeControls();
            }
        });

    }

    @Override
    public void dismiss() {
        // Every dismiss path, including both buttons, hides the keyboard after the dialog is
        // dismissed.
        super.dismiss();
        hideKeyboard();
    }

    public void collectLifeControls() {
        DeviceInfoUtil.showSoftInputForced(DeviceInfoUtil.getAppContext(), editText);
    }

    public void hideKeyboard() {
        DeviceInfoUtil.hideKeyboardOfFragment(this);
    }

    public void setListener(EditCallback listener) {
        this.listener = listener;
    }

    public interface EditCallback {
        void onCancel();
        void onConfirm(String text);
    }
}
